/*
 * Serializable transfer record for one node of a card tree, with every value held as a String. A
 * node points to its parent through card_parent_id, so a tree is rebuilt by matching each node's
 * parent id against other nodes' card_id. Depth and ordering are strings too, so any numeric sort
 * or level check has to parse them first.
 */
package com.rensara.wallet.oneplus.model;

public class CardTreeServer extends TransferObject {
    /**
     * Pinned so Java serialization does not derive a new id when members change; changing this
     * value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String card_id;//卡的唯一id
    private String card_parent_id;//卡的父级id
    private String summary ;//卡的简要摘要内容
    private String description;//卡的详细描述内容
    private String card_icon;//图标地址
    private String folder_id;//用来标识文件夹卡，充值公交卡或一卡通创建的文件夹卡
    private String use_status;//表明是否为可用卡
    /**
     * Kept as text, so comparing levels as strings puts "10" before "2".
     */
    private String folder_level;//表明是第几层
    /**
     * Also text: sorting on it directly orders "10" before "9", so numeric ordering needs parsing.
     */
    private String card_sort;//表明排序字段
    private String card_name;//卡名字

    public String getCard_id() {
        return card_id;
    }
    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }
    public String getCard_parent_id() {
        return card_parent_id;
    }
    public void setCard_parent_id(String card_parent_id) {
        this.card_parent_id = card_parent_id;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getCard_icon() {
        return card_icon;
    }
    public void setCard_icon(String card_icon) {
        this.card_icon = card_icon;
    }
    public String getFolder_id() {
        return folder_id;
    }
    public void setFolder_id(String folder_id) {
        this.folder_id = folder_id;
    }
    public String getUse_status() {
        return use_status;
    }
    public void setUse_status(String use_status) {
        this.use_status = use_status;
    }
    public String getFolder_level() {
        return folder_level;
    }
    public void setFolder_level(String folder_level) {
        this.folder_level = folder_level;
    }
    public String getCard_sort() {
        return card_sort;
    }
    public void setCard_sort(String card_sort) {
        this.card_sort = card_sort;
    }
    public String getCard_name() {
        return card_name;
    }
    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }
}
