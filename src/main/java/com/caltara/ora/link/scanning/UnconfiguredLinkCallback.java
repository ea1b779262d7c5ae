package com.caltara.ora.link.scanning;

import com.caltara.ora.models.link.Link;

/**
 * Receiver for a Link found while scanning; LinkScanner implements it.
 */
public interface UnconfiguredLinkCallback {
    void onUnconfiguredLinkFound(Link link);
}
