package unnamed;

import Main.Minuet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Lists the link categories from PageStore; entry 0, QuickList, is never listed, so list indexes
 * match PageStore indexes.
 */
public final class CategoriesScreen extends CanvasScreen implements CommandListener, Screen, Listener {

  private Command createCommand;

  private Command deleteCommand;

  private Vector categories;

  private String[] categoryNames;

  private int selectedIndex;

  /**
   * -1 means no focus has been saved yet, so build() leaves the default focus.
   */
  private int lastFocus = -1;

  private MessageDialog confirmDialog = null;

  public final Screen build() {
    this.setCommandListener(this);
    // rebuildScreen also empties the content, so only the items added below are listed. Removing
    // the base commands before creating them again keeps a repeated build() from adding a second
    // set.
    super.rebuildScreen();
    super.removeCommands();
    super.createCommands();
    super.header.setText(Resources.get("L32"));
    // build() can run again, so the previous create and delete objects are removed before new ones
    // replace them.
    this.removeCommand(createCommand);
    this.removeCommand(deleteCommand);
    // Priorities 2 and 3 are lower numbers than the base commands' 10 and up, and MIDP ranks lower
    // numbers as more important.
    createCommand = new Command(Resources.get("L1"), Command.SCREEN, 2);
    deleteCommand = new Command(Resources.get("L76"), Command.SCREEN, 3);
    selectedIndex = 0;
    // With one or no categories, only a placeholder text item is shown, and delete is offered only
    // when there is a category besides QuickList.
    categories = PageStore.getCategories();
    this.addCommand(createCommand);
    if (categories.size() > 1) {
      this.addCommand(deleteCommand);
    }
    // Index 0 of categoryNames is never filled, since listing starts at 1.
    categoryNames = new String[categories.size()];
    if (categories.size() > 1) {
      for (int i = 1; i < categories.size(); i++) {
        LinkCategory category = (LinkCategory) categories.elementAt(i);
        categoryNames[i] = category.name;
        super.content.addItem(new EntryItem(this, i, category.name, Minuet.siteListIcon, true));
      }
    } else {
      super.content.addItem(new DefaultTextItem(this, Resources.get("L5")));
    }
    if (lastFocus >= 0) {
      super.content.setFocus(lastFocus);
    }
    Minuet.processRedraw(this);
    return this;
  }

  public final void commandAction(Command command, Displayable displayable) {
    Minuet.processCommandAction(command, displayable, this);
  }

  public final void handleCommand(Command command) {
    try {
      Item item = super.content.getSelectedItem();
      if (item != null) {
        if (item instanceof EntryItem) {
          // A selected non-file item sets the index to -1; delete acts only on an index above 0,
          // so neither it nor QuickList is deleted.
          selectedIndex = ((EntryItem) item).entryIndex;
        } else {
          selectedIndex = -1;
        }
      }
      // Base commands are matched first. Create and delete are checked only when onCommand
      // declines.
      if (!super.onCommand(command)) {
        if (command == createCommand) {
          Minuet.showNewScreen(new NewCategoryForm());
        } else if (command == deleteCommand && selectedIndex > 0) {
          confirmDialog =
                  new MessageDialog(Resources.get("L171"),
                                  new StringBuffer().append(Resources.get("L76")).append(" (").append(categoryNames[selectedIndex]).append(")?").toString(),
                                  true, false, true, this);
          Minuet.showNewScreen(confirmDialog);
        }
      }
      return;
    } catch (Error e) {
      AppInfo.collectGarbage();
    } catch (Exception e) {
      return;
    }
  }

  private void deleteSelected() {
    PageStore.removeCategory(selectedIndex);
  }

  public final boolean onKeyAction(KeyEvent keyEvent) {
    // Focus is remembered on every key so that show() can restore it after returning from another
    // screen.
    lastFocus = super.content.selected;
    boolean handled = false;
    switch (keyEvent.gameAction) {
      // FIRE opens the selected category; with nothing selected, the last selectedIndex is used,
      // and only if it is a listed one (above 0).
      case Canvas.FIRE:
        Item item = super.content.getSelectedItem();
        if (item != null) {
          if (item instanceof EntryItem) {
            selectedIndex = ((EntryItem) item).entryIndex;
          } else {
            break;
          }
        }
        if (selectedIndex <= 0) {
          break;
        }
        Minuet.showNewScreen(new CategoryScreen(selectedIndex));
        handled = true;
        break;
    }
    if (!handled) {
      handled = super.onKeyAction(keyEvent);
    }
    return handled;
  }

  /**
   * Empty, so this screen never ticks its header or footer scroll and never requests that redraw.
   */
  public final void onShow() {
  }

  public final String getTitle() {
    return Resources.get("L32");
  }

  public final void trigger(Object triggerObject) {
    // Deletes only if the user confirmed; the dialog reference is dropped either way so a second
    // trigger does nothing.
    if (triggerObject == confirmDialog) {
      if (confirmDialog.confirmed) {
        deleteSelected();
      }
      confirmDialog = null;
    }
  }
}
