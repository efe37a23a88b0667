/*
 * Plain data holder for one book: ids, publisher, name, author, cover link, description, status
 * flags, a limited-free window, chapter counts and the last chapter title, each with a getter and
 * setter and no logic.
 */
package com.dorrezo.reader.api.response;

public class BookResponse {

    private String bookId;//书籍id
    private String publisherCode;//发布者code
    private String publisher;//发布者Name
    private String bookName;//书籍名字
    private String bookAuthor;//作者
    private String bookCoverUrl;//封面链接
    private String bookDescription;//书籍描述
    /**
     * Kept as a raw int, with no range check here, so any value that a parser or caller supplies
     * is stored as is.
     */
    private int status;//书籍状态（连载 完结之类的）
    /**
     * Held as an int rather than a boolean; readers compare it against the numbers the service
     * sends, and nothing here maps them.
     */
    private int isFinished;//是否完结
    private int isReward;//是否有打赏
    private int isLimitFree;//是否限免
    /**
     * Start and end are stored as given, with no check that the start comes before the end; their
     * unit is whatever the source uses.
     */
    private long limitFreeStartTime;//限免开始时间
    private long limitFreeEndTime;//限免结束时间
    /**
     * Not checked against totalChapters or the free window.
     */
    private int maxFreeChapter;//限免最大章节
    private int totalChapters;//总章节
    private long updateTime;//更新时间(章节)
    /**
     * Unlike its neighbours this field has no note; it is set and read the same way as the others.
     */
    private String lastChapterTitle;

    /**
     * Getters and setters below only store and return fields, so JSON mapping and callers see
     * exactly what was set.
     */
    public String getPublisherCode() {
        return publisherCode;
    }

    public void setPublisherCode(String publisherCode) {
        this.publisherCode = publisherCode;
    }


    public String getLastChapterTitle() {
        return lastChapterTitle;
    }

    public void setLastChapterTitle(String lastChapterTitle) {
        this.lastChapterTitle = lastChapterTitle;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookDescription() {
        return bookDescription;
    }

    public void setBookDescription(String bookDescription) {
        this.bookDescription = bookDescription;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public int getIsReward() {
        return isReward;
    }

    public void setIsReward(int isReward) {
        this.isReward = isReward;
    }

    public int getIsLimitFree() {
        return isLimitFree;
    }

    public void setIsLimitFree(int isLimitFree) {
        this.isLimitFree = isLimitFree;
    }

    public long getLimitFreeStartTime() {
        return limitFreeStartTime;
    }

    public void setLimitFreeStartTime(long limitFreeStartTime) {
        this.limitFreeStartTime = limitFreeStartTime;
    }

    public long getLimitFreeEndTime() {
        return limitFreeEndTime;
    }

    public void setLimitFreeEndTime(long limitFreeEndTime) {
        this.limitFreeEndTime = limitFreeEndTime;
    }

    public int getMaxFreeChapter() {
        return maxFreeChapter;
    }

    public void setMaxFreeChapter(int maxFreeChapter) {
        this.maxFreeChapter = maxFreeChapter;
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public void setTotalChapters(int totalChapters) {
        this.totalChapters = totalChapters;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
