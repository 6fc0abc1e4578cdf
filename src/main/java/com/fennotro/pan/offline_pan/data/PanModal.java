/*
 * Holds one PAN application record as plain strings and exposes it to screens through getters.
 * Most getters return the stored value unchanged. Several instead decode numeric code strings into
 * display labels with a switch, returning an empty string for any unlisted code, or "Unknown" for
 * the address type. The class is Serializable, so a record can travel between activities as an
 * Intent extra.
 */
package com.fennotro.pan.offline_pan.data;

import java.io.Serializable;

public class PanModal implements Serializable {
    /**
     * Every field, including dates, numbers and coded choices, is kept as a String exactly as
     * given to the constructor; nothing is parsed or validated here.
     */
    private String token, app_type, application_date, acknowledgement_no, pan_number;
    private String applicant_category, last_name, first_name, middle_name, name_on_card, name_on_aadhaar;
    private String aadhaar_number, aadhaar_enrolment_id, gender, date_of_birth, father_last_name;
    private String father_first_name, father_middle_name, communication_address, office_name;
    private String resi_flat_no, resi_pincode, resi_premises, resi_street, resi_taluka, resi_district, resi_state;
    private String std_code, mobile_number, email_address, dispatch_state_id;
    private String identity_proof, address_proof, birth_date_proof, status;
    private String document1, document2, remark, created_at;
    private String title, source_of_income, profession_code, registration_number;

    /**
     * Arguments are positional and all Strings, so two swapped arguments still compile and are
     * stored under each other's names; callers must follow this exact parameter order. There are
     * no setters, so the record cannot change after construction.
     */
    public PanModal(String token, String app_type, String application_date, String acknowledgement_no, String pan_number, String applicant_category, String last_name, String first_name, String middle_name, String name_on_card, String name_on_aadhaar, String aadhaar_number, String aadhaar_enrolment_id, String gender, String date_of_birth, String father_last_name, String father_first_name, String father_middle_name, String communication_address, String office_name, String resi_flat_no, String resi_pincode, String resi_premises, String resi_street, String resi_taluka, String resi_district, String resi_state, String std_code, String mobile_number, String email_address, String dispatch_state_id, String identity_proof, String address_proof, String birth_date_proof, String status, String document1, String document2, String remark, String created_at, String title, String source_of_income, String profession_code, String registration_number) {
        this.token = token;
        this.app_type = app_type;
        this.application_date = application_date;
        this.acknowledgement_no = acknowledgement_no;
        this.pan_number = pan_number;
        this.applicant_category = applicant_category;
        this.last_name = last_name;
        this.first_name = first_name;
        this.middle_name = middle_name;
        this.name_on_card = name_on_card;
        this.name_on_aadhaar = name_on_aadhaar;
        this.aadhaar_number = aadhaar_number;
        this.aadhaar_enrolment_id = aadhaar_enrolment_id;
        this.gender = gender;
        this.date_of_birth = date_of_birth;
        this.father_last_name = father_last_name;
        this.father_first_name = father_first_name;
        this.father_middle_name = father_middle_name;
        this.communication_address = communication_address;
        this.office_name = office_name;
        this.resi_flat_no = resi_flat_no;
        this.resi_pincode = resi_pincode;
        this.resi_premises = resi_premises;
        this.resi_street = resi_street;
        this.resi_taluka = resi_taluka;
        this.resi_district = resi_district;
        this.resi_state = resi_state;
        this.std_code = std_code;
        this.mobile_number = mobile_number;
        this.email_address = email_address;
        this.dispatch_state_id = dispatch_state_id;
        this.identity_proof = identity_proof;
        this.address_proof = address_proof;
        this.birth_date_proof = birth_date_proof;
        this.status = status;
        this.document1 = document1;
        this.document2 = document2;
        this.remark = remark;
        this.created_at = created_at;
        this.title = title;
        this.source_of_income = source_of_income;
        this.profession_code = profession_code;
        this.registration_number = registration_number;
    }

    public String getToken() {
        return token;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getApplication_date() {
        return application_date;
    }

    public String getAcknowledgement_no() {
        return acknowledgement_no;
    }

    public String getPan_number() {
        return pan_number;
    }

    public String getApplicant_category() {
        // Codes "1" through "11" map to applicant categories. Matching is exact String equality,
        // so "08" or " 8" yield "". Switching on a null String throws NullPointerException, so
        // this field must be set.
        switch (applicant_category) {
            case "1":
                return "Individual";
            case "2":
                return "Firm";
            case "3":
                return "Artificial Juridical Person";
            case "4":
                return "Association of Persons";
            case "5":
                return "Government";
            case "6":
                return "Body of Individuals";
            case "7":
                return "Hindu Undivided Family";
            case "8":
                return "Limited Liability-Partnership";
            case "9":
                return "Local Authority";
            case "10":
                return "Trust";
            case "11":
                return "Partnership Firm";
            default:
                return "";
        }
    }

    public String getLast_name() {
        return last_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getName_on_card() {
        return name_on_card;
    }

    public String getName_on_aadhaar() {
        return name_on_aadhaar;
    }

    public String getAadhaar_number() {
        return aadhaar_number;
    }

    public String getAadhaar_enrolment_id() {
        return aadhaar_enrolment_id;
    }

    public String getGender() {
        // Decodes "1", "2" and "3" to Male, Female and Other. Any other value, including an
        // already decoded label such as "Male", gives "". A null field throws
        // NullPointerException.
        switch (gender) {
            case "1":
                return "Male";
            case "2":
                return "Female";
            case "3":
                return "Other";
            default:
                return "";
        }
    }

    /**
     * Returned as stored; this class imposes no date format.
     */
    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getFather_last_name() {
        return father_last_name;
    }

    public String getFather_first_name() {
        return father_first_name;
    }

    public String getFather_middle_name() {
        return father_middle_name;
    }

    public String getCommunication_address() {
        // Unlike the other decoders, an unlisted code here returns "Unknown" rather than an empty
        // string, e.g. "3" gives "Unknown" while "2" gives "Office".
        switch (communication_address) {
            case "1":
                return "Resident";
            case "2":
                return "Office";
            default:
                return "Unknown";
        }
    }

    public String getOffice_name() {
        return office_name;
    }

    public String getResi_flat_no() {
        return resi_flat_no;
    }

    public String getResi_pincode() {
        return resi_pincode;
    }

    public String getResi_premises() {
        return resi_premises;
    }

    public String getResi_street() {
        return resi_street;
    }

    public String getResi_taluka() {
        return resi_taluka;
    }

    public String getResi_district() {
        return resi_district;
    }

    public String getResi_state() {
        return resi_state;
    }

    public String getStd_code() {
        return std_code;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getEmail_address() {
        return email_address;
    }

    /**
     * Returned raw; this id is not decoded like the label getters.
     */
    public String getDispatch_state_id() {
        return dispatch_state_id;
    }

    public String getIdentity_proof() {
        return identity_proof;
    }

    public String getAddress_proof() {
        return address_proof;
    }

    public String getBirth_date_proof() {
        return birth_date_proof;
    }

    /**
     * Returns the raw status code for logic that compares codes. getStatus below turns the same
     * field into a display label, so comparing its output to "1" would never match.
     */
    public String getStatusCode() {
        return status;
    }

    public String getStatus() {
        // Maps "1" to "4" onto Approved, Rejected, Pending and Refund, with "" for any other code.
        // A null status throws NullPointerException here but not in getStatusCode.
        switch (status) {
            case "1":
                return "Approved";
            case "2":
                return "Rejected";
            case "3":
                return "Pending";
            case "4":
                return "Refund";
            default:
                return "";
        }
    }

    public String getDocument1() {
        return document1;
    }

    public String getDocument2() {
        return document2;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getTitle() {
        // Decodes the salutation, e.g. "2" becomes "Smt". An unlisted code becomes "", so callers
        // building a full name should expect a possibly empty prefix.
        switch (title) {
            case "1":
                return "Shri";
            case "2":
                return "Smt";
            case "3":
                return "Kumari";
            default:
                return "";
        }
    }

    public String getSource_of_income() {
        // Seven income-source codes are recognised; for example "5" returns "Capital Gains" and
        // "8" returns "". As with the other decoders, the field must not be null.
        switch (source_of_income) {
            case "1":
                return "Salary";
            case "2":
                return "Income from Business / Profession";
            case "3":
                return "Income from House property";
            case "4":
                return "Business/Profession code";
            case "5":
                return "Capital Gains";
            case "6":
                return "Income from Other sources";
            case "7":
                return "No income";
            default:
                return "";
        }
    }

    /**
     * Returned raw; only source_of_income is decoded, not this code.
     */
    public String getProfession_code() {
        return profession_code;
    }

    public String getRegistration_number() {
        return registration_number;
    }

}
