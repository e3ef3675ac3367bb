/*
 * Models an autocomplete response: a status string and a list of Data entries, each pairing a dish
 * name with an integer count. The fields are private and have no setters or constructor arguments,
 * so they can only be filled by reflection, such as by a deserializer.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.model;

import java.io.Serializable;
import java.util.List;

public class SearchAutoCompleteResponse implements Serializable{

    private String status;

    private List<Data> data;

    /**
     *
     * @return
     * The status
     */
    public String getStatus() {
        return status;
    }


    /**
     *
     * @return
     * The data
     */
    public List<Data> getData() {
        return data;
    }

    /**
     * An inner (non-static) class. Its count is a primitive int, so it reads 0 when absent, while
     * dish_name stays null.
     */
    public class Data implements Serializable {

        private int count;

        private String dish_name;

        /**
         *
         * @return
         * The count
         */
        public int getCount() {
            return count;
        }


        /**
         *
         * @return
         * The dishName
         */
        public String getDishName() {
            return dish_name;
        }


    }

}
