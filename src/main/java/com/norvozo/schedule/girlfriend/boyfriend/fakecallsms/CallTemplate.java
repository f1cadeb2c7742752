/*
 * Plain data holder for one saved call entry: a display name, a phone number, an image reference,
 * a type flag and an id that only the database table assigns.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

public class CallTemplate {
    /**
     * Left null by the constructor and set only from a stored row's primary key, which deleteCall
     * matches on.
     */
    private Integer id;
    private String name;
    private String number;
    private String image;
    private Integer type; // 1 for a built-in drawable name, otherwise a path to a user-selected image

    /**
     * Leaves id null; ContactDatabase builds an all-null instance and fills every field through
     * the setters.
     */
    public CallTemplate(String _name, String _number, String _image, Integer _type) {
        name = _name;
        number = _number;
        image = _image;
        type = _type;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public Integer getType() {
        return type;
    }
}
