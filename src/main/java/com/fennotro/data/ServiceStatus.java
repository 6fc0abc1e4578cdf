/*
 * Holds one service's name, enabled flag, ID, image, type, default marker and charges, and offers
 * static lookups that read a service's flag from a list by name or by numeric ID.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Being Serializable lets instances and lists of them be put into Intent extras or Bundles.
 */
public class ServiceStatus implements Serializable {
    String service_name;
    Boolean status;
    String service_id;
    String image;
    String type;
    String is_default;
    String charges;

    public ServiceStatus(String service_name, Boolean status, String service_id, String image, String type, String is_default, String charges) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
        this.image = image;
        this.type = type;
        this.is_default = is_default;
        this.charges = charges;
    }

    /**
     * Builds an entry known only by name and flag: ID, image and type are empty strings,
     * is_default is "1" and charges is "0", so lookups by ID never match it.
     */
    public ServiceStatus(String service_name, Boolean status) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = "";
        this.image = "";
        this.type = "";
        this.is_default = "1";
        this.charges = "0";
    }

    /**
     * A linear scan that returns the flag of the first entry whose name matches exactly; an empty
     * list or no match gives false.
     */
    public static Boolean getServiceStatus(String service_name, ArrayList<ServiceStatus> list) {
        Boolean status = false;
        for (ServiceStatus obj : list) {
            // Only the first match counts, so with duplicate names any later entries are ignored.
            if (obj.service_name.equals(service_name)) {
                status = obj.status;
                break;
            }
        }
        return status;
    }

    /**
     * The Integer is compared through its toString, so 27 matches service_id "27" but not "027" or
     * " 27".
     */
    public static Boolean getServiceStatus(Integer service_id, ArrayList<ServiceStatus> list) {
        Boolean status = false;
        for (ServiceStatus obj : list) {
            if (obj.service_id.equals(service_id.toString())) {
                status = obj.status;
                break;
            }
        }
        return status;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }
}
