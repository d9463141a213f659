package com.callelia.cycliqplus2.data.model;

/**
 * One camera model of the device catalogue: id (1, 2 older Fly6, 3 Fly12, 4 Fly6CE, 5 Fly12CE,
 * 6 Fly6 GEN3), name and drawable resource id of its picture.
 */
public class CalleliaDeviceModel {

    private int id;
    private String name;
    private int image;

    public CalleliaDeviceModel(int id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
