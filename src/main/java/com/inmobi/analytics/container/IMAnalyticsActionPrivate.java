/*
 * Holds one action's data: its raw block, type, ping URLs, network id and banner size. The width
 * and height are stored as strings and are read only by getBannerAdUnit, which maps the pair to an
 * integer code.
 */
package com.inmobi.analytics.container;

public class IMAnalyticsActionPrivate {
	private String cdataBlock, actionType, gsUrl, gfUrl, iUrl, cUrl, networkId;
	private String bannerWidth, bannerHeight;
	
	public String getCdataBlock() {
		return cdataBlock;
	}

	public void setCdataBlock(String cdataBlock) {
		this.cdataBlock = cdataBlock;
	}

	public String getGsUrl() {
		return gsUrl;
	}

	public void setGsUrl(String gsUrl) {
		this.gsUrl = gsUrl;
	}

	public String getGfUrl() {
		return gfUrl;
	}

	public void setGfUrl(String gfUrl) {
		this.gfUrl = gfUrl;
	}

	public String getIUrl() {
		return iUrl;
	}

	public void setIUrl(String iUrl) {
		this.iUrl = iUrl;
	}

	public String getCUrl() {
		return cUrl;
	}

	public void setCUrl(String cUrl) {
		this.cUrl = cUrl;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setBannerWidth(String bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public void setBannerHeight(String bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    /**
     * The match is on exact strings. For example, "320" and "48" gives 9, "300" and "250" gives
     * 10, and "320" and "50" gives the fallback 15. A value such as "320.0" also fails to match
     * and falls back to 15.
     */
    public int getBannerAdUnit() {
        int adUnit = 15;

        // If either dimension is null, the result is the fallback 15.
        if (bannerWidth == null || bannerHeight == null)
            return adUnit;
        
        if (bannerWidth.equals("320") && bannerHeight.equals("48")) {
            adUnit = 9;
        } else if (bannerWidth.equals("300") && bannerHeight.equals("250")) {
            adUnit = 10;
        } else if (bannerWidth.equals("728") && bannerHeight.equals("90")) {
            adUnit = 11;
        } else if (bannerWidth.equals("468") && bannerHeight.equals("60")) {
            adUnit = 12;
        } else if (bannerWidth.equals("120") && bannerHeight.equals("600")) {
            adUnit = 13;
        }
        
        return adUnit;
    }
}
