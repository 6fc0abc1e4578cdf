/*
 * Eighteen strings describing one transaction, all set by the constructor, with no setters. Seven
 * of them have getters; the rest travel with the object when it is serialized.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One recharge or bill payment as TransactionHistory reads it. Serializable, so it can travel to
 * the details screen.
 */
public class Transaction implements Serializable {
    /**
     * Every field is a String, amounts and date-times included, so any numeric or date handling is
     * up to the reader.
     */
    String operatorID, operator, number, status, amount, transactionID, transactionDateTime, operatorReference, circleID, circleName, service, apiMessage, operatorImage, customerName, optional1, optional2, optional3, optional4;

    /**
     * All eighteen parameters are Strings, so arguments passed in the wrong order still compile;
     * match this order field by field.
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circleName, String service, String apiMessage, String operatorImage, String customerName, String optional1, String optional2, String optional3, String optional4) {
        this.operatorID = operatorID;
        this.operator = operator;
        this.number = number;
        this.status = status;
        this.amount = amount;
        this.transactionID = transactionID;
        this.transactionDateTime = transactionDateTime;
        this.operatorReference = operatorReference;
        this.circleID = circleID;
        this.circleName = circleName;
        this.service = service;
        this.apiMessage = apiMessage;
        this.operatorImage = operatorImage;
        this.customerName = customerName;
        this.optional1 = optional1;
        this.optional2 = optional2;
        this.optional3 = optional3;
        this.optional4 = optional4;
    }

    public String getOperator() {
        return operator;
    }

    public String getNumber() {
        return number;
    }

    /**
     * If this is compared with a TransactionStatus code, turn the code into text first, since
     * "1".equals(1) is false.
     */
    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public String getOperatorImage() {
        return operatorImage;
    }
}
