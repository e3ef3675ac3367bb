/*
 * Holds a menu-items reply as a status string plus a Data object whose list of Menu entries each
 * carry an item id, name, currency, description, price and tag list. It offers getters only, so
 * the package-private fields are filled by other means, and a getter returns null for any field
 * never filled.
 */
package com.ellaren.cameraeatsfirst.dashboard.camera.model;

import com.ellaren.cameraeatsfirst.common.model.Tag;

import java.io.Serializable;
import java.util.List;

public class FetchMenuItemsResponse implements Serializable {
    Data data;
    String status;

    public Data getData() {
        return data;
    }

    /**
     * Data and Menu are inner, not static, classes, so each instance is tied to an enclosing
     * FetchMenuItemsResponse.
     */
    public class Data implements Serializable {
        List<Menu> menus;
        String latitude;

        public List<Menu> getMenus() {
            return menus;
        }
    }


    public class Menu implements Serializable {
        String menu_item_id;
        String menu_item_name;
        String currency;
        String description;
        String price;
        List<Tag> tags;

        public List<Tag> getTags() {
            return tags;
        }

        public String getMenuItemName() {
            return menu_item_name;
        }

        public String getMenuItemId() {
            return menu_item_id;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }
    }
}
