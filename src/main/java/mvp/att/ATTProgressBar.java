/*
 * A progress bar that doubles as the application's busy flag. startProcess and finishProcess
 * toggle the process flag and call preProcess and postProcess, which lock or unlock the two tag
 * tables and the three toolbar buttons. Long-running work can poll shouldInterruptProcess. Status
 * text passed to setString(s, true) is blanked by a one-shot Swing timer after the delay. The
 * tables and buttons are looked up in UIManager by key, so they must be registered there before a
 * process starts or finishes.
 */
package mvp.att;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.UIManager;

public class ATTProgressBar
  extends JProgressBar
{
 protected boolean process = false;
 protected boolean shouldInterrupt = false; 
 /**
  * Fired by the timer to blank the status text; going through setString also stops the timer.
  */
 protected ActionListener al = new ActionListener()
 {
  public void actionPerformed(ActionEvent evt)
  {
   setString("");
  }
 };
 protected Timer timer;
 
 public ATTProgressBar()
 {
  this(5000, "www.tagapp.example");
 }
 
 public ATTProgressBar(int waitTime, String firstMessage)
 {
  timer = new Timer(waitTime, al);
  // Without this the timer would blank the text again every waitTime milliseconds.
  timer.setRepeats(false);
  setStringPainted(true);
  setBorderPainted(false);
  
  setString(firstMessage, true);
 }

 public void setString(String s)
 {
  setString(s, false);
 }

 public void setString(String s, boolean startTimer)
 {
  // A plain setString stops any pending countdown, so a newer message is not blanked by an older
  // timer.
  if (startTimer)
   timer.start();
  else 
   if (timer != null) timer.stop();

  super.setString(s);
 }

 public void setDelay(int delay)
 {
  timer.setDelay(delay);
 }

 /**
  * Returns true and shows the warning dialog only when a process is already running, so a caller
  * can refuse to start new work.
  */
 public boolean dialogOnProcess()
 {
  boolean p = process;
  if (p) showProcessDialog();
  return p;
 }

 /**
  * Starts a process if none is running; otherwise warns the user and returns false.
  */
 public boolean startProcessDialog()
 {
  boolean started = startProcess();
  if (!started) showProcessDialog();
  return started;
 }

 protected void showProcessDialog()
 {
  JOptionPane.showMessageDialog((JFrame) UIManager.get("ATTFrame"),
   Lng.get(120011),
   Lng.get(120010),
   JOptionPane.WARNING_MESSAGE);
 }

 /**
  * A second start while one runs is rejected. The interrupt flag is reset so a request left over
  * from earlier work cannot cancel this one.
  */
 public boolean startProcess()
 {
  if (process)
   return false;

  shouldInterrupt = false;
  process = true;
  preProcess();
  return true;
 }

 /**
  * postProcess re-enables the UI before the flag is cleared; returns false when nothing was
  * running.
  */
 public boolean finishProcess()
 {
  if (!process)
   return false;
  
  postProcess();
  shouldInterrupt = false;
  process = false;
  return true;
 }

 /**
  * @return true, if there is any process running.
  */
 public boolean isProcessRunning()
 {
  return process;
 }

 /**
  * Has no effect when idle. super.setString skips the timer handling in this class, so a countdown
  * already running can still blank this message.
  */
 public void setShouldInterruptProcess(boolean value)
 {
  if (!process) return;
  super.setString(Lng.get(40016));
  shouldInterrupt = value;
 }

 public boolean shouldInterruptProcess()
 {
  return shouldInterrupt;
 }

 protected void preProcess()
 {
  // removeEditor drops any cell edit in progress before the tables are disabled, so an open editor
  // cannot keep changing data during the process.
  JTable t1 = (JTable) UIManager.get("ATTID3v1Table");
  JTable t2 = (JTable) UIManager.get("ATTID3v2Table");

  t1.removeEditor();
  t2.removeEditor();

  t1.setEnabled(false);
  t2.setEnabled(false);

  ((JButton) UIManager.get("ATTInterruptButton")).setEnabled(true);
  ((JButton) UIManager.get("ATTRefreshButton")).setEnabled(false);
  ((JButton) UIManager.get("ATTUpdateButton")).setEnabled(false);
 }

 protected void postProcess()
 {
  ((JTable) UIManager.get("ATTID3v1Table")).setEnabled(true);
  ((JTable) UIManager.get("ATTID3v2Table")).setEnabled(true);

  ((JButton) UIManager.get("ATTInterruptButton")).setEnabled(false);
  ((JButton) UIManager.get("ATTRefreshButton")).setEnabled(true);
  ((JButton) UIManager.get("ATTUpdateButton")).setEnabled(true);
 }
}
