package com.torritra.reponsemodels;

/**
 * The data part of an answer: one of its lists, with the number of pages there are.
 */
public class Data {
    private java.util.List<Feed> feeds;
    private java.util.List<List> list;
    private java.util.List<Notification> notifications;
    private Integer totalPages;

    public java.util.List<Feed> getFeeds() {
        return feeds;
    }

    public java.util.List<List> getList() {
        return list;
    }

    public java.util.List<Notification> getNotifications() {
        return notifications;
    }

    public Integer getTotalPages() {
        return totalPages;
    }
}
