/*
 * A serializable bean for one candidate a message can go to. SceneSendMessage parses a JSON array
 * of these from the recipient page's cache. It uses name for ${fullname}, email for the email
 * channel and phone for every other channel, and collects id for candidates skipped as sent
 * recently.
 */
package kd.tsc.tstpm.business.domain.sendmessage.pojo;

import java.io.Serializable;

/**
 * 消息的收件候选人
 */
public class Recipient implements Serializable {

    private static final long serialVersionUID = 1L;

    private String photo;
    private String name;
    /**
     * Joined into the sendRecently list with String.valueOf, so an unset id shows there as "null".
     */
    private Long id;
    private String phone;
    private String email;

    public Recipient() {
    }

    public Recipient(String photo, String name, Long id, String phone, String email) {
        this.photo = photo;
        this.name = name;
        this.id = id;
        this.phone = phone;
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 标准简历 id
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
