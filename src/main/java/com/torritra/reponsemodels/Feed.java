/*
 * Holds one feed post for both the list screens and the upload path. The author is in userId,
 * media is in image or url/video, and poll data is in option, selectedOptions and pollResult.
 * Counters and flags are kept as strings. Because Feed is Serializable, every type it holds
 * (Image, UserId, ProfilePictures, LikedBy, Option, SelectedOption, PollResult) must stay
 * Serializable as well.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One post of the event feed as the server sends it (JSON keys are the field names, "_id" for id).
 * uploadId, mediaPath, pollCommaSperatedOption, pollIsOther, uploading and uploadStatus stay on the
 * device: they describe a post that is still being uploaded. It travels as the intent extra "feedData".
 */
public class Feed implements Serializable {
    @SerializedName("_id")
    private String id;
    private String feedType;
    private String info;
    private String title;
    private String description;
    private String url;
    private String imageUrl;
    private Image image;
    private String video;
    private String videoSubType;
    private String introType;
    /**
     * Kept as text, not boolean, so comparisons must use the server's string values.
     */
    private String isLiked;
    /**
     * Like and comment counts are strings, so any increment must parse the value and format it
     * back.
     */
    private String likes;
    private String commentCount;
    private String localCreatedAt;
    private UserId userId;
    /**
     * Has no initializer and no setter, so it is null unless the parsed data fills it.
     */
    private List<LikedBy> likedBy;
    private String pollQuestion;
    private String pollStartMilli;
    private String pollEndMilli;
    private String pollType;
    /**
     * These three lists start empty, so a post built with new Feed() and setters returns an empty
     * list here instead of null.
     */
    private List<Option> option = new ArrayList<>();
    private List<SelectedOption> selectedOptions = new ArrayList<>();
    private List<PollResult> pollResult = new ArrayList<>();
    private String uploadId;
    private String mediaPath;
    private String pollCommaSperatedOption;
    private String pollIsOther;
    /**
     * Defaults to false, so a post from the server never counts as uploading unless a setter marks
     * it.
     */
    private boolean uploading;
    private String uploadStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Image getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoSubType() {
        return videoSubType;
    }

    public void setVideoSubType(String videoSubType) {
        this.videoSubType = videoSubType;
    }

    public String getIntroType() {
        return introType;
    }

    public void setIntroType(String introType) {
        this.introType = introType;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getLocalCreatedAt() {
        return localCreatedAt;
    }

    public void setLocalCreatedAt(String localCreatedAt) {
        this.localCreatedAt = localCreatedAt;
    }

    public UserId getUserId() {
        return userId;
    }

    public void setUserId(UserId userId) {
        this.userId = userId;
    }

    /**
     * Can return null; callers should check before iterating.
     */
    public List<LikedBy> getLikedBy() {
        return likedBy;
    }

    public String getPollQuestion() {
        return pollQuestion;
    }

    public void setPollQuestion(String pollQuestion) {
        this.pollQuestion = pollQuestion;
    }

    public void setPollStartMilli(String pollStartMilli) {
        this.pollStartMilli = pollStartMilli;
    }

    public String getPollEndMilli() {
        return pollEndMilli;
    }

    public void setPollEndMilli(String pollEndMilli) {
        this.pollEndMilli = pollEndMilli;
    }

    public String getPollType() {
        return pollType;
    }

    public void setPollType(String pollType) {
        this.pollType = pollType;
    }

    /**
     * Returns the stored list itself, so adding or removing options through it changes this post.
     */
    public List<Option> getOption() {
        return option;
    }

    /**
     * Stores the caller's reference, not a copy, so later edits to that list appear here. Passing
     * null makes getOption return null.
     */
    public void setOption(List<Option> option) {
        this.option = option;
    }

    public List<SelectedOption> getSelectedOptions() {
        return selectedOptions;
    }

    /**
     * Same reference rule as setOption: the post shares the caller's list, and null is stored as
     * given.
     */
    public void setSelectedOptions(List<SelectedOption> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public List<PollResult> getPollResult() {
        return pollResult;
    }

    /**
     * Same reference rule: the post shares the caller's list, and null is stored as given.
     */
    public void setPollResult(List<PollResult> pollResult) {
        this.pollResult = pollResult;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setPollCommaSperatedOption(String pollCommaSperatedOption) {
        this.pollCommaSperatedOption = pollCommaSperatedOption;
    }

    public void setPollIsOther(String pollIsOther) {
        this.pollIsOther = pollIsOther;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
