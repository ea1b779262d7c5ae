/*
 * Receives the outcome of configuring a link: failure or success.
 */
package com.caltara.ora.link.configuration;

public interface LinkConfigurer {
    
    void onConfigurationFailed();
    
    void onLinkConfigured();
    
}
