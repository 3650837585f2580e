/*
 * Background thread that shows the device's file system roots in a FileBrowser. It sets the path
 * to "/", replaces the list with each root's name and then updates the title.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

final class RootListThread extends Thread {
   private final FileBrowser owner;

   RootListThread(FileBrowser owner) {
      this.owner = owner;
   }

   public final void run() {
      // The path is set before listing, so the title refresh reflects the root view.
      FileBrowser.setPath(this.owner, "/");
      Enumeration roots = FileSystemRegistry.listRoots();
      this.owner.deleteAll();

      while(roots.hasMoreElements()) {
         String root;
         if((root = (String)roots.nextElement()).startsWith("/")) {
            // Roots are listed without their leading slash.
            root = root.substring(1);
         }

         this.owner.append(root, null);
      }

      FileBrowser.updateTitle(this.owner);
   }
}
