/*
 * Handles removing a link: the request, then its failure or success.
 */
package com.caltara.ora.link.configuration;

import com.caltara.ora.models.link.Link;

public interface LinkFactoryResetter {
    void removeLinkClicked(Link link);

    void onRemoveFail();

    void onRemoveSuccess();
}
