package com.miremex.ui;

import org.jdom2.Element;

public class ProductInfo {
    
    private int edition;
    
    /**
     * @return the edition
     */
    public int getEdition() {
        return edition;
    }

    /**
     * @param edition the edition to set
     */
    public void setEdition(int edition) {
        this.edition = edition;
    }

    /**
     * @return the version
     */
    public AppVersion getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(AppVersion version) {
        this.version = version;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the os
     */
    public String getOs() {
        return os;
    }

    /**
     * @param os the os to set
     */
    public void setOs(String os) {
        this.os = os;
    }

    private AppVersion version;
    
    private String url;

    private String os;
    
    public void loadFromElement(final Element element) {
        setOs(element.getAttributeValue("OS")); //$NON-NLS-1$
        String editionString = element.getAttributeValue("Edition"); //$NON-NLS-1$
        if (editionString != null) {
            if (editionString.compareToIgnoreCase("Professional") == 0) { //$NON-NLS-1$
                setEdition(74);
            } else if (editionString.compareToIgnoreCase("University") == 0) { //$NON-NLS-1$
                setEdition(1232);
            } else if (editionString.compareToIgnoreCase("PLE") == 0) { //$NON-NLS-1$
                setEdition(56);
            }
        }
        setVersion(AppVersion.parse(element.getAttributeValue("Version"))); //$NON-NLS-1$
        Element urlElement = element.getChild("URL"); //$NON-NLS-1$
        if (urlElement != null) {
            setUrl(urlElement.getTextTrim());
        }
    }

}
