/*
 * Background thread that lists one directory of a FileBrowser through the file connection API and
 * refills the browser's list. It reads the owner's path, clears the list and adds the parent entry
 * first. It then appends each child that passes the filter. In show-current mode only directories
 * pass; otherwise directories pass along with files whose extension matches one of the owner's
 * extensions, ignoring case, or every entry when no extensions are set. Last, it selects the
 * remembered entry, clears that name and updates the title.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileListThread extends Thread {
   private final FileBrowser owner;

   FileListThread(FileBrowser owner) {
      this.owner = owner;
   }

   public final void run() {
      String path = FileBrowser.getPath(this.owner);
      FileConnection connection = null;

      try {
         Enumeration entries = (connection = (FileConnection)Connector.open("file://" + path)).list();
         this.owner.deleteAll();
         int selectedIndex = -1;
         // The parent entry is appended before any child, with no image.
         this.owner.append(FileBrowser.getParentEntry(this.owner), null);

         while(entries.hasMoreElements()) {
            String entry = (String)entries.nextElement();
            if(FileBrowser.isShowCurrent(this.owner)) {
               if(!entry.endsWith("/")) {
                  continue;
               }
            } else if(FileBrowser.getExtensions(this.owner) != null && !entry.endsWith("/")) {
               boolean matched = false;
               int count = FileBrowser.getExtensions(this.owner).length;

               // Example: with extensions {"MP3"}, "Song.mp3" matches, because both sides are
               // lowercased and the dot is added here.
               for(int index = 0; index < count && !matched; ++index) {
                  if(entry.toLowerCase().endsWith("." + FileBrowser.getExtensions(this.owner)[index].toLowerCase())) {
                     matched = true;
                  }
               }

               if(!matched) {
                  continue;
               }
            }

            int appendedIndex = this.owner.append(entry, null);
            // Selects the entry named by entryToSelect; that name is then
            // cleared so this happens only once.
            if(entry.equals(FileBrowser.getEntryToSelect(this.owner))) {
               selectedIndex = appendedIndex;
            }
         }

         if(selectedIndex != -1) {
            // Nothing is selected when the remembered name was not among the appended entries.
            this.owner.setSelectedIndex(selectedIndex, true);
         }

         FileBrowser.setEntryToSelect(this.owner, "");
         connection.close();
         FileBrowser.updateTitle(this.owner);
      } catch (IOException e) {
         e.printStackTrace();
         // If Connector.open itself failed, connection is still null and the resulting exception
         // from close() is swallowed here.
         try {
            connection.close();
         } catch (Exception e2) {
         }
      }
   }
}
