/*
 * Holds one drawer entry: a display name, an image resource id and an item id. The name and image
 * can be changed later, but the item id has no setter.
 */
package com.elrivio.ckpushapi.model;

/**
 * Drawer 아이템
 */
public class RasDrawerItem {
    String ItemName;
    String item_id;
    int imgResID;

    /**
     * The arguments come as name, image id, item id, which is not the order of the fields.
     */
    public RasDrawerItem(String itemName, int imgResID, String item_id) {
        this.ItemName = itemName;
        this.imgResID = imgResID;
        this.item_id = item_id;
    }

    // Getter & Setter
    public String getItemId() {
        return item_id;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }

}
