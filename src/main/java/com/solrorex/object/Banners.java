/*
 * Holds one banner's id, name, image, image path and creation text.
 */
package com.solrorex.object;

public class Banners {

    public String id;
    public String name;
    public String image;
    public String image_path;
    public String created;
}
