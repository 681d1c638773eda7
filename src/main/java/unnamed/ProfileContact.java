/*
 * Mutable profile record behind IProfileContact, holding identity, shop, rating and membership
 * fields for one contact. Most getters return their field as stored. Three build display text:
 * getShopBenefit joins discount, points and free-shipping notes, getBuyerRelation maps a
 * membership level to a label, and getCreateTime formats a timestamp as a date. The constructor is
 * protected, so only this package or subclasses create instances, which the setters then fill.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.channel.contact.IProfileContact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileContact implements IProfileContact {
    private String lid, profileName;
    /**
     * Stays -1 until setUserIdentity is called or a subclass assigns it directly.
     */
    protected int userIdentity = -1;
    private String avatarUrl;
    private String selfDesc;
    /**
     * Stays -2 until setGender is called, which lets an unset value be told apart from any value
     * that was set.
     */
    private int gender = -2;
    private String region;
    private String aliEmployee;
    private String bgImg;
    private List<IContactExt> contactExt;

    private String pubAccountName;
    private String pubAccountContent;
    private int pubAccountFollowFlag;

    private long pubAccountId;

    private String shopName;
    private String shopUrl;

    private long buyerRank;
    private String buyerImg;
    private long sellerRank;
    private String sellerRankImage;
    private String sellerPraiseRate;

    private String descriptionScore;
    private int descriptionFlag;
    private String descriptionRate;

    private String serviceScore;
    private int serviceFlag;
    private String serviceRate;

    private String deliveryScore;
    private int deliveryFlag;
    private String deliveryRate;

    private int vipLevel;

    /**
     * These four are boxed so that null can mean absent. The display getters check for null before
     * using them.
     */
    private Long createTime;
    private Integer buyerLevel;
    private String shopPoints;
    private Integer shopDiscount;
    private boolean hasFreeShipping;

    protected ProfileContact() {
    }

    @Override
    public String getShopBenefit() {
        // Collects up to three parts in a fixed order: discount, then points, then free shipping.
        List<String> profiles = new ArrayList<String>();
        if (shopDiscount != null) {
            // The discount is stored in hundredths: 850 gives 8.5 and the text "8.5折". Values of
            // 1000 or more give 10 or more and are left out. Float-to-string conversion keeps one
            // decimal, so 900 shows as "9.0折".
            float t = shopDiscount / 100f;
            if (t < 10) {
                profiles.add(t + "折");
            }
        }
        if (shopPoints != null) {
            // The points string is appended as given, with no check for empty or zero.
            profiles.add(shopPoints + "积分");
        }
        if (hasFreeShipping) {
            profiles.add("包邮");
        }

        int index = 0;
        StringBuilder sb = new StringBuilder();
        if (!profiles.isEmpty()) {
            for (String profile : profiles) {
                // separate entries with a space, none before the first
                if (index > 0) {
                    sb.append(" ");
                }
                sb.append(profile);
                index += 1;
            }
        }
        // Example: discount 850, points "200" and free shipping give "8.5折 200积分 包邮". With none of
        // the three set, the result is the empty string.
        return sb.toString();
    }

    @Override
    public String getBuyerRelation() {
        String buyerRelation = "";
        // Only levels 1 to 4 have labels. A null level, or any other number, gives the empty
        // string.
        if (buyerLevel != null) {
            if (buyerLevel == 1) {
                buyerRelation = "普通会员";
            } else if (buyerLevel == 2) {
                buyerRelation = "高级会员";
            } else if (buyerLevel == 3) {
                buyerRelation = "vip会员";
            } else if (buyerLevel == 4) {
                buyerRelation = "至尊会员";
            }
        }
        return buyerRelation;
    }

    @Override
    public String getCreateTime() {
        if (createTime == null) {
            return "";
        }
        // createTime is read as milliseconds since the epoch and formatted in the default time
        // zone. A fresh SimpleDateFormat is made on each call, so no formatter instance is shared
        // between threads.
        Date createDate = new Date(createTime);
        return new SimpleDateFormat("yyyy-MM-dd").format(createDate);
    }

    public void setProfileName(String userName) {
        this.profileName = userName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setSelfDesc(String selfDesc) {
        this.selfDesc = selfDesc;
    }

    public void setGender(int mGender) {
        this.gender = mGender;
    }

    @Override
    public String getProfileName() {
        return profileName;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getSelfDesc() {
        return selfDesc;
    }

    /**
     * The userId argument is stored as the lid that getLid returns.
     */
    public void setLid(String userId) {
        this.lid = userId;
    }

    @Override
    public String getLid() {
        return lid;
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public String getPubAccountName() {
        return pubAccountName;
    }

    @Override
    public String getPubAccountContent() {
        return pubAccountContent;
    }

    @Override
    public List<IContactExt> getContactExt() {
        return contactExt;
    }

    public void setContactExt(List<IContactExt> contactExt) {
        this.contactExt = contactExt;
    }

    @Override
    public int getUserIdentity() {
        return userIdentity;
    }

    public void setUserIdentity(int userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    @Override
    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    @Override
    public String getShopUrl() {
        return shopUrl;
    }

    @Override
    public long getBuyerRank() {
        return buyerRank;
    }

    @Override
    public String getBuyerImg() {
        return buyerImg;
    }

    @Override
    public long getSellerRank() {
        return sellerRank;
    }

    @Override
    public String getSellerRankImage() {
        return sellerRankImage;
    }

    @Override
    public String getSellerPraiseRate() {
        return sellerPraiseRate;
    }

    @Override
    public String getDescriptionScore() {
        return descriptionScore;
    }

    @Override
    public int getDescriptionFlag() {
        return descriptionFlag;
    }

    @Override
    public String getDescriptionRate() {
        return descriptionRate;
    }

    @Override
    public String getServiceScore() {
        return serviceScore;
    }

    @Override
    public int getServiceFlag() {
        return serviceFlag;
    }

    @Override
    public String getServiceRate() {
        return serviceRate;
    }

    @Override
    public String getDeliveryScore() {
        return deliveryScore;
    }

    @Override
    public int getDeliveryFlag() {
        return deliveryFlag;
    }

    @Override
    public String getDeliveryRate() {
        return deliveryRate;
    }

    @Override
    public int getVipLevel() {
        return vipLevel;
    }

    @Override
    public int getPubAccountFollowFlag() {
        return pubAccountFollowFlag;
    }

    @Override
    public long getPubAccountId() {
        return pubAccountId;
    }

    /**
     * Returns the raw stored string. No conversion to a boolean is done.
     */
    @Override
    public String getIsAliEmployee() {
        return aliEmployee;
    }
}
