/*
 * Handles a request to reconnect a given link.
 */
package com.caltara.ora.link.configuration;

import com.caltara.ora.models.link.Link;

public interface LinkReconnecter {
    void reconnectLinkClicked(Link link);
}
