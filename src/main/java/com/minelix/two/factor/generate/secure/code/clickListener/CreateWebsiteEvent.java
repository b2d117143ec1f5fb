package com.minelix.two.factor.generate.secure.code.clickListener;

/**
 * Implemented by WebsiteScreen: switches between the create, edit and details website fragments.
 */
public interface CreateWebsiteEvent {
    void onCreateWebsite();

    void onEditWebsite();

    void onWebDetails();
}
