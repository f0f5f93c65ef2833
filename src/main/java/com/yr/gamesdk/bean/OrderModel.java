/*
 * Wraps a list of OrderJson records; it is null until setOrderJsons is called, and the same list
 * reference is returned.
 */
package com.yr.gamesdk.bean;

import java.util.List;

public class OrderModel {
    private List<OrderJson> orderJsons;

    public List<OrderJson> getOrderJsons() {
        return orderJsons;
    }

    public void setOrderJsons(List<OrderJson> orderJsons) {
        this.orderJsons = orderJsons;
    }
}
