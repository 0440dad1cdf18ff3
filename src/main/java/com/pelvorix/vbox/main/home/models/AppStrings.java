/*
 * Plain holder for four name strings, each with a getter and setter that read or write the field
 * as given, with no checks, so each value stays null until its setter is called.
 */
package com.pelvorix.vbox.main.home.models;

public class AppStrings {

    private String firstName;

    private String secondName;

    private String thirdName;

    private String fourthName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public String getFourthName() {
        return fourthName;
    }

    public void setFourthName(String fourthName) {
        this.fourthName = fourthName;
    }
}
