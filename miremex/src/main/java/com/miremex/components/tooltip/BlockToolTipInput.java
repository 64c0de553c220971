/*
 * Supplies tooltip content for one library block, built from the block name and its library.
 * getHTML parses the library's XML for the block key on the first call and caches the generated
 * HTML, or an empty string if parsing fails. getDemoAlp returns what that parse recorded, so it
 * stays null until getHTML has succeeded. getHelpURL builds and caches a help page path from the
 * same key.
 */
package com.miremex.components.tooltip;

public class BlockToolTipInput implements IToolTipInput {

    private String name;
    private LibraryEnum library;
    private String html;
    private String helpUrl;
    private String demoAlp;

    public BlockToolTipInput(String name, LibraryEnum library) {
        this.name = name;
        this.library = library;
    }

    public String getHTML() {
        if (html == null) {
            String xmlFile = library.getXmlFile();
            // Spaces are removed to form the lookup key, so "Source Block" becomes "SourceBlock";
            // the localized name keeps its spaces.
            String key = name.replaceAll(" ", "");
            String image = library.findImage(key);
            String name = this.name;
            String path = library.getRootPath();
            String css = library.getCss();
            ContextParser parser = new ContextParser();
            boolean parsed = parser.parse(xmlFile, key);
            if (!parsed) {
                // The empty string is cached too, so a block that fails to parse is not parsed
                // again on later calls.
                html = "";
            } else {
                parser.setLocalizedName(name);
                parser.setImage(image);
                parser.setHtmlPath(path);
                parser.setCSS(css);
                html = parser.generateHTML();
                demoAlp = parser.getDemoAlp();
            }
        }
        return html;
    }

    public String getHelpURL() {
        // Built once on first request and reused afterwards.
        if(helpUrl == null) {
            String key = name.replaceAll(" ", "");
            // Root path R, prefix P and key K give "/com.miremex.help/html/R/PK.html".
            helpUrl = String.format("/com.miremex.help/html/%s/%s%s.html", library.getRootPath(),
                    library.getHtmlPrefix(), key);
        }
        return helpUrl;
    }

    public String getDemoAlp() {
        return demoAlp;
    }
}
