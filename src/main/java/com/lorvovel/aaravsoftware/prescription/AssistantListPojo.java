/*
 * Holds one assistant's details as plain strings, with a getter and setter for each, filled once
 * through the constructor.
 */
package com.lorvovel.aaravsoftware.prescription;

public class AssistantListPojo {

    String assistantName;
    String assistantEmail;
    String assistantRole;
    String assistantPermission;
    String assistantId;
    /**
     * Capitalised, unlike the other fields. getMobile and setMobile read and write it. In the
     * constructor the parameter of the same name shadows it, which is why the assignment there
     * needs this.Mobile.
     */
    String Mobile;

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantId(String assistantId) {
        this.assistantId = assistantId;
    }

    public String getAssistantId() {
        return assistantId;
    }

    public void setAssistantName(String name) {
        this.assistantName = name;
    }
    public String getAssistantEmail() {
        return assistantEmail;
    }

    public void setAssistantEmail(String email) {
        this.assistantEmail = email;
    }
    public String getAssistantRole() {
        return assistantRole;
    }

    public void setAssistantRole(String role) {
        this.assistantRole = role;
    }
    public String getAssistantPermission() {
        return assistantPermission;
    }

    public void setAssistantPermission(String permission) {
        this.assistantPermission = permission;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * Argument order is id, name, email, mobile, role, permission, which differs from the field
     * order above. All six are Strings, so a call with swapped arguments still compiles, and
     * callers must follow this order exactly.
     */
    public AssistantListPojo(String id, String name, String email,String Mobile, String role, String permission) {
        assistantName = name;
        assistantEmail = email;
        assistantRole = role;
        assistantPermission = permission;
        assistantId = id;
        this.Mobile=Mobile;
    }

}
