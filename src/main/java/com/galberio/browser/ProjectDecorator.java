/*
 * Marks the design-model project in viewers with a fixed icon and the fixed label "HiberObjects",
 * and leaves every other element's image and text as they were.
 */
package com.galberio.browser;

import com.galberio.classesui.ClassesEditor;
import com.galberio.commons.ui.ImageCache;
import com.galberio.core.Project;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ProjectDecorator implements ILabelDecorator {

  /**
   * Static, so all decorator instances share one cache, and dispose releases that shared cache.
   */
  static private ImageCache images = new ImageCache(ClassesEditor.class);

  public void dispose() {
    images.dispose();
  }
  
  public Image decorateImage(Image image, Object element) {
    if (isProject(element)) {
      return images.getImage("icons/project.gif");      
    }
    return image;
  }

  public String decorateText(String text, Object element) {
    if (isProject(element)) {
      return "HiberObjects";      
    }
    return text;
  }

  /**
   * A Project always matches. A file matches only by an exact, case-sensitive name, so
   * "ObjectDesign.odx" would not be decorated.
   */
  private boolean isProject(Object element) {
    if (element instanceof Project) {
      return true;
    }
    if (element instanceof IFile) {
      String fileName = ((IFile)element).getName();
      return fileName.equals("objectdesign.odx");  
    }
    return false;
  }
  
  public void addListener(ILabelProviderListener listener) {
  }

  public void removeListener(ILabelProviderListener listener) {
  }

  /**
   * Returning false means no property change ever triggers a relabel from this decorator.
   */
  public boolean isLabelProperty(Object element, String property) {
    return false;
  }

}
