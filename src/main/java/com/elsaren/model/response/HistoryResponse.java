/*
 * A mutable bean for one page of account history: currency, a start date string, start and final
 * sums, the HistoryItem list and a flag marking the last page. Setters store values as given, with
 * no checks.
 */
package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.profile.HistoryItem;

import java.util.List;

public class HistoryResponse extends BaseServerResponse {

    private String currency;
    private String startDate;
    private double startSum;
    private double finalSum;
    /**
     * This list is null until set, and getOperations returns the stored list itself, not a copy.
     */
    private List<HistoryItem> operations;
    /**
     * This flag is false until set, so a page whose flag was never set reads as not being the last
     * page.
     */
    private boolean lastPage;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public double getStartSum() {
        return startSum;
    }

    public void setStartSum(double startSum) {
        this.startSum = startSum;
    }

    public double getFinalSum() {
        return finalSum;
    }

    public void setFinalSum(double finalSum) {
        this.finalSum = finalSum;
    }

    public List<HistoryItem> getOperations() {
        return operations;
    }

    public void setOperations(List<HistoryItem> operations) {
        this.operations = operations;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

}
