package com.pelvorix.vbox.main.home.models;

/**
 * The privacy tile; a tap opens the disguised install page.
 */
public class PrivacyItem extends FixedTileItem {
}
