/*
 * Shows a web page in a read-only JEditorPane inside this scroll pane. setPage only stores the URL
 * and starts a new thread whose run loads it into the editor pane, so the caller does not wait for
 * the load. A failed load is logged through Settings.logger rather than thrown. Mouse listeners
 * are added to both the scroll pane and the editor pane.
 */
package isg.lib;

import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class HTMLPanel extends JScrollPane implements Runnable
{
   protected JEditorPane editorPane = new JEditorPane();
   
   private String pageUrl;
   
   public HTMLPanel()
   {
      super();
      editorPane.setEditable(false);
      setViewportView(editorPane);
   }
   
   public void addMouseListener (MouseListener listener)
   {
      super.addMouseListener(listener);
      editorPane.addMouseListener(listener);
   }
   
   public void removeMouseListener (MouseListener listener)
   {
      super.removeMouseListener(listener);
      editorPane.removeMouseListener(listener);
   }
   
   public JEditorPane getEditPane()
   {
      return editorPane;
   }
   
   // loads the page in a background thread
   public void setPage (String url) throws IOException 
   {
      pageUrl = url;
     (new Thread(this)).start();
   }
   
   public void run()
   {
      if (pageUrl != null)
      {
         try
         {  
            editorPane.setPage(pageUrl); 
         }
         catch (Exception e) 
         {
           Settings.logger.error("NewsBodyClip.run", e);
         }
      }
   }  
}
