package com.solrorex.object;

/**
 * The premises of a customer branch (a "customer_branch" entry with its contact details), shown on
 * the profile's premises tab.
 */
public class PremisesInformationModel extends GeneralModel {

    /**
     * Gson fills private fields by name, so these names must match the JSON keys; the id and name
     * come through GeneralModel.
     */
    private String email, address, phone, city, country;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
