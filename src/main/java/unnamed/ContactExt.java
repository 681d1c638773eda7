/*
 * Holds one extended attribute of a contact: display name, display content, type, action and
 * index, filled in by ContactParser from one element of a contact's "ext" array.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IContactExt;

/**
 * 联系人的扩展属性
 *
 */
public class ContactExt implements IContactExt {
    private String displayName;
    private String displayContent;
    /**
     * Boxed, but ContactParser always sets it through optInt, so parsed entries hold 0 when the
     * JSON has no "type".
     */
    private Integer type;
    private String action;
    private int index;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    public int getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
