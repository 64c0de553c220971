/*
 * Pairs a repository URL, passed to RepositoryTreeProvider, with a display label that callers can
 * read and replace.
 */
package com.miremex.ui;

import org.tmatesoft.svn.core.SVNURL;

public class RepositoryLocation extends RepositoryTreeProvider {
   private String label;

   public RepositoryLocation(SVNURL url, String label) {
      super(url);
      this.label = label;
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }
}
