/*
 * An operator kept as four strings (id, name, image file name and type), all set once in the
 * constructor. operator_type has no getter, so it is only carried along with the object, for
 * example when it is serialized.
 */
package com.fennotro.data;

import java.io.Serializable;

public class Operator implements Serializable {
    String operator_id;
    String operator_name;
    String image_name;
    String operator_type;

    public Operator(String operator_id, String operator_name, String image_name, String operator_type) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.operator_type = operator_type;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getImage_name() {
        return image_name;
    }
}
