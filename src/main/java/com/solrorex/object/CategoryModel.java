package com.solrorex.object;

/**
 * A product category (getCategory result). Two categories are equal when their ids are, so a
 * category built from an item's category id finds its entry in a list.
 */
public class CategoryModel {

    private int id;
    private String category_name;
    private int displayImage;

    public CategoryModel(String category_name, int id) {
        this.category_name = category_name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getDisplayImage() {
        return displayImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryModel that = (CategoryModel) o;
        // Only the id counts, so two categories with the same id and different names are equal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, so the type works as a hash key.
        return id;
    }
}
