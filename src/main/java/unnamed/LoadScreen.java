/*
 * Shows a page whose content a background thread loads, either from a given PageLoader or from the
 * request a form builds when that thread starts. On each pass, run() shows only a cancel command,
 * calls pageLoader.process until no retry is pending, then restores the normal commands. If the
 * loader left a non-negative refresh delay, run() counts it down and loads again. The loaderThread
 * field is shared with the UI thread: cancel, back and refresh clear it, and a running thread
 * stops looping once it no longer matches the field. Find mode swaps in a second command set and
 * routes next and previous to the content's match focus.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.io.SecurityInfo;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Page view that loads its content on a background thread and swaps between a loading command set
 * and a normal or find mode command set.
 */
public final class LoadScreen extends CanvasScreen implements CommandListener, Runnable, Screen
{
  private Command refreshCommand;
  private Command saveCommand;
  private Command cancelCommand;
  private Command certificateCommand;
  private Command findCommand;
  private Command findDialogCommand;
  private Command nextCommand;
  private Command previousCommand;
  private Command doneCommand;
  private Command exitCommand;
  /**
   * Null for a form-based screen until run() gets the loader from form.buildRequest().
   */
  private PageLoader pageLoader;
  private HtmlForm form;
  /**
   * Only the thread held here keeps loading; a thread that finds a different value ends its loops.
   */
  private Thread loaderThread;
  /** Set by PageLoader while it loads into this screen. */
  public boolean busy;

  
  public LoadScreen(PageLoader pageLoader)
  {
    this.pageLoader = pageLoader;
    form = null;
    
    super.content.clearItems();
  }

  
  /**
   * The request is built from the form on the loader thread, not here.
   */
  public LoadScreen(HtmlForm form)
  {
    this.form = form;
    pageLoader = null;
  }

  
  private void startLoading()
  {
    // Under the lock a second call is a no-op while the current thread is alive; refresh clears
    // the field first so that a new thread starts anyway.
    synchronized (this)
    {
      if ((loaderThread == null) || (!loaderThread.isAlive()))
      {
        setTitle(null);
        
        loaderThread = new Thread(this);
        // Priority 3 is below Thread.NORM_PRIORITY (5).
        loaderThread.setPriority(3);
        loaderThread.start();
      }
    }
  }

  
  public final void run()
  {
    try
    {
      if (form != null)
      {
        pageLoader = form.buildRequest();
      }
      // If the form builds no request, the thread ends and the screen's commands are left as they
      // were.
      if (pageLoader == null) { return;
      }
      
      // autoRefresh marks an outer pass that reloads after a refresh countdown, loadRemaining a
      // full load still due, and recoverableError a retry with the current gzip setting.
      boolean autoRefresh = false;
      boolean loadRemaining = true;
      boolean recoverableError = false;
      
      do
      {
        clearCommands();
        cancelCommand = new Command(Resources.getString("L142"), 
                                    Command.STOP, 
                                    1);
        addCommand(cancelCommand);
        Minuet.updateNumPagesLoading(1);
        
        // Repeats while a load or retry is pending, only for the thread still held in loaderThread
        // and only until the application exits.
        do
        {
          try
          {
            if (pageLoader != null)
            {
              // Trace: the first pass has loadRemaining true, so it clears the flag and calls
              // process with gzip off; a later pass calls process only when a catch below has set
              // a flag.
              if ((!loadRemaining) && (!autoRefresh))
              {
                if (recoverableError)
                {
                  recoverableError = false;
                  pageLoader.process(this, pageLoader.acceptGzip);
                }
              }
              else
              {
                loadRemaining = false;
                pageLoader.process(this, 
                                   false);
              }
            }
          }
          catch (Error e)
          {
            // On an Error, if Minuet.freeBottomScreen succeeds, image loading is asked to stop and
            // the full load is tried again; otherwise memory is collected and the loop ends.
            if (Minuet.freeBottomScreen())
            {

              ImageLoader loader = ImageLoader.getInstance();
              if (loader != null)
              {
                ImageLoader.requestStop();
              }
              
              loadRemaining = true;
            }
            else
            {
              AppInfo.collectGarbage();
            }
          }
          catch (ParseException fe)
          {
            // Code 0 retries as is; code 1 retries once with gzip turned off, since acceptGzip
            // is then false and cannot match again.
            if (fe.code == 0) { recoverableError = true;
            }
            else if ((fe.code == 1) && (pageLoader.acceptGzip))
            {
              pageLoader.acceptGzip = false;
              recoverableError = true;
            }
            
          }
          catch (Exception e) {}
          
          // The loader is released after every pass with no retry pending, including a successful
          // one; a retry keeps it.
          if (!recoverableError)
          {
            if (pageLoader != null) { pageLoader.release();
            }
          }
        }
        while (((loadRemaining) || (recoverableError)) && (Thread.currentThread() == loaderThread) && (!Minuet.exiting));
        
        // Balances the +1 at the start of each outer pass.
        Minuet.updateNumPagesLoading(-1);
        
        removeCommand(cancelCommand);
        addCommands();
        
        Minuet.processRedraw(this);
        
        autoRefresh = false;
        // A non-negative refreshDelay is a delay in seconds; it counts down to 0 and then the
        // page reloads. Example: 3 gives three one-second sleeps, then a reload.
        if (pageLoader.refreshDelay >= 0)
        {
          autoRefresh = true;
          
          // Count down once per second; leaving the screen or a new loader thread stops the refresh
          while ((pageLoader.refreshDelay > 0) && (!Minuet.exiting))
          {

            try
            {
              Thread.sleep(1000L);
              // A thread that Refresh replaced ends here: refreshDelay now belongs to the new load.
              if ((loaderThread != null) && (Thread.currentThread() != loaderThread))
              {
                return;
              }
              // The other-thread test can only be true here when loaderThread is null, after
              // cancel or back. Hiding the screen sets the delay to -1, the decrement makes it -2,
              // so the countdown stops and the outer loop does not repeat.
              if (((isShown() == false) || 
                (Thread.currentThread() != loaderThread)))
              {
                pageLoader.refreshDelay = -1;
                autoRefresh = false;
              }
            }
            catch (InterruptedException e) {}
            

            // Runs after each sleep, including one cut short by an interrupt.
            pageLoader.refreshDelay -= 1;
          }
        }
      }
      while ((autoRefresh) && (!Minuet.exiting));
    }
    catch (Error e)
    {
      // A failure outside the inner catches still puts the normal commands back.
      AppInfo.collectGarbage();
      clearCommands();
      addCommands();
    }
    catch (Exception e)
    {
      clearCommands();
      addCommands();
    }
  }

  
  public final void commandAction(Command command, Displayable displayable)
  {
    Minuet.processCommandAction(command, displayable, this);
  }

  public final void handleCommand(Command command)
  {
    try
    {
      // Commands the base class handles end here.
      if (super.onCommand(command)) { return;
      }
      if (command == refreshCommand)
      {
        // The field is cleared before startLoading so a fresh thread starts; the old thread ends
        // at its next thread check.
        pageLoader.cancel();
        if ((loaderThread != null) && (loaderThread.isAlive())) { loaderThread = null;
        }
        startLoading();
      }
      else if (command == saveCommand)
      {
        // Save screens start from the URL currently being requested.
        pageLoader.originalUrl = pageLoader.requestUrl;

        if (Minuet.supportFile) {
          Minuet.showNewScreen(new SaveChoiceScreen(pageLoader));
        } else {
          Minuet.showNewScreen(new SaveToCategoryScreen(pageLoader));
        }

      }
      else if (command == certificateCommand)
      {
        SecurityInfo securityInfo = pageLoader.securityInfo;
        // The certificate command is added only when security info exists, but the null check is
        // kept here as well.
        if (securityInfo != null) { Minuet.showNewScreen(new SecurityInfoScreen(securityInfo));
        }
      }
      else if (command == cancelCommand)
      {
        // Cleared first, so a loader whose read the cancel breaks does not retry (as in goBack).
        if ((loaderThread != null) && (loaderThread.isAlive())) { loaderThread = null;
        }
        pageLoader.cancel();
        // run() adds the normal command set once its load loop ends.
        removeCommand(cancelCommand);
      }
      else if (command == findCommand)
      {
        startFind();
      }
      else if (command == findDialogCommand)
      {
        showFindScreen();
      }
      else if (command == nextCommand)
      {
        findNext();
      }
      else if (command == previousCommand)
      {
        findPrevious();
      }
      else if (command == doneCommand)
      {
        endFind();
      }
      else if (command == exitCommand)
      {
        Minuet.exit();
      }

    }
    catch (Error e)
    {
      AppInfo.collectGarbage();
    }
    catch (Exception e) {}
  }

  /**
   * Also called again by endFind; it starts a load only when the content is empty and otherwise
   * just redraws.
   */
  public final Screen build()
  {
    setCommandListener(this);
    Minuet.textInputMode = hasActiveInput();
    
    if (isContentEmpty()) { startLoading();
    } else
      Minuet.processRedraw(this);
    return this;
  }

  
  /**
   * Removes every command field, whichever set is on screen, so addCommands can build a fresh set.
   */
  private void clearCommands()
  {
    removeCommand(refreshCommand);
    removeCommand(saveCommand);
    removeCommand(cancelCommand);
    removeCommand(certificateCommand);
    removeCommand(findCommand);
    removeCommand(findDialogCommand);
    removeCommand(nextCommand);
    removeCommand(previousCommand);
    removeCommand(doneCommand);
    removeCommand(exitCommand);
  }

  
  /**
   * Commands are rebuilt from scratch each time; the find mode flag picks which set is shown. The
   * certificate command appears only when the page has security info.
   */
  private void addCommands()
  {
    if (super.content.findMode)
    {
      findDialogCommand = new Command(Resources.getString("L155"), Command.SCREEN, 
                               2);
      nextCommand = new Command(Resources.getString("L156"), Command.SCREEN, 
                                   3);
      previousCommand = new Command(Resources.getString("L157"), Command.SCREEN, 
                                4);
      doneCommand = new Command(Resources.getString("L158"), Command.BACK, 
                                5);
      
      exitCommand = new Command(Resources.getString("L105"), Command.EXIT, 
                                6);
      
      addCommand(findDialogCommand);
      addCommand(nextCommand);
      addCommand(previousCommand);
      addCommand(doneCommand);
      addCommand(exitCommand);
    }
    else
    {
      refreshCommand = new Command(Resources.getString("L144"), Command.SCREEN, 
                                   2);
      saveCommand = new Command(Resources.getString("L91"), Command.SCREEN, 
                                    3);
      findCommand = new Command(Resources.getString("L154"), Command.SCREEN, 
                                   4);
      certificateCommand = new Command(Resources.getString("L143"), Command.SCREEN, 
                                       5);
      
      addCommand(refreshCommand);
      addCommand(saveCommand);
      addCommand(findCommand);
      if (pageLoader.securityInfo != null) { addCommand(certificateCommand);
      }
    }
  }

  
  public final void onShow()
  {
    super.onShow();
  }


  /**
   * Clears the thread field so run()'s loops stop after the current step, cancels the loader and
   * leaves the screen; always returns true.
   */
  public final boolean goBack()
  {
    if ((loaderThread != null) && (loaderThread.isAlive())) { loaderThread = null;
    }
    if (pageLoader != null) { pageLoader.cancel();
    }
    Minuet.showLastScreenOrExit();
    
    return true;
  }

  /**
   * Sets the find mode flag and goes to the find screen; returns false if already in find mode.
   */
  private boolean startFind()
  {
    if (super.content.findMode)
    {
      return false;
    }
    

    super.content.findMode = true;
    // Set while in find mode and cleared again in endFind.
    barsForced = true;
    clearCommands();
    addCommands();
    
    showFindScreen();
    
    return true;
  }

  private boolean showFindScreen()
  {
    if (!super.content.findMode)
    {
      return false;
    }
    

    Minuet.showNewScreen(new FindScreen(this));
    

    return true;
  }

  private boolean findNext()
  {
    if (!super.content.findMode)
    {
      return false;
    }
    
    // Moves the focus to the next match in the content; findPrevious moves it back one.
    super.content.focusNextMatch();
    return true;
  }

  private boolean findPrevious()
  {
    if (!super.content.findMode)
    {
      return false;
    }
    

    super.content.focusPreviousMatch();
    return true;
  }

  /**
   * Clears the find mode flag, restores the normal commands and re-activates, which may start a
   * load.
   */
  private boolean endFind()
  {
    if (!super.content.findMode)
    {
      return false;
    }
    

    super.content.findMode = false;
    clearCommands();
    addCommands();
    // build() then sets the listener again, recomputes the text input mode and may start a load if
    // the content is empty.
    barsForced = false;

    build();
    
    return true;
  }

  public final boolean isModal()
  {
    return true;
  }

  /**
   * Falls back to a resource string while no loader exists, as for a form screen before run()
   * builds its request.
   */
  public final String getTitle()
  {
    if (pageLoader != null) { return pageLoader.title;
    }
    return Resources.getString("L79");
  }
}
