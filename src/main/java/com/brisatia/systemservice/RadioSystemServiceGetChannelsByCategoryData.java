/*
 * Holds what getChannelsByCategory returns: a Response, a RadioChannel list and a separate Product
 * list, all three final and set in constructor order.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.RadioChannel;
import com.brisatia.domain.Response;

/**
 * Immutable result of getChannelsByCategory; both lists are stored and returned by reference.
 */
public final class RadioSystemServiceGetChannelsByCategoryData {

    final Response mResponse;

    final java.util.ArrayList<RadioChannel> mChannels;

    /**
     * Independent of mChannels: no index or size ties a product to a channel here, so the two
     * lists can differ in length.
     */
    final java.util.ArrayList<Product> mProducts;

    public RadioSystemServiceGetChannelsByCategoryData(
            Response response,

            java.util.ArrayList<RadioChannel> channels,

            java.util.ArrayList<Product> products) {
        this.mResponse = response;

        this.mChannels = channels;

        this.mProducts = products;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<RadioChannel> getChannels() {
        return mChannels;
    }

    public java.util.ArrayList<Product> getProducts() {
        return mProducts;
    }

    @Override
    public String toString() {
        // With two empty lists the output ends mChannels=[],mProducts=[]}.
        return "RadioSystemServiceGetChannelsByCategoryData{"
                + "mResponse=" + mResponse
                + "," + "mChannels=" + mChannels
                + "," + "mProducts=" + mProducts
                + "}";
    }
}
