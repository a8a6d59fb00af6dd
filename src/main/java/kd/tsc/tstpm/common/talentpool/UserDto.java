/*
 * Plain bean for one sharer, holding an id, name, number and picture URL, each with a getter and a
 * setter.
 */
package kd.tsc.tstpm.common.talentpool;

/**
 * 共享人信息，以JSON形式存于页面缓存"sharers"
 */
public class UserDto {

    /**
     * A primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;

    private String name;

    private String number;

    private String pictureUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
