/*
 * settings tab whose button generates pathnodes for the loaded region, refusing with a message
 * when Geodata is not initialized. Generation runs on a new thread each click; progress arrives
 * through setProgressBarValue, and results and errors are shown by showMsg on the event thread.
 */
package gui.pathnode;

import geodata.Geodata;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import pathnode.PathNodeMap;

public class PathnodePane extends JPanel {

  /**
   * created when the class loads, so getInstance never returns null.
   */
  private static PathnodePane _instance = new PathnodePane();

  public static PathnodePane getInstance() {
    return _instance;
  }

  /**
   * range 0 to 255, the scale setProgressBarValue values are expected on.
   */
  private JProgressBar progressBar = new JProgressBar(0, 255);

  private PathnodePane() {

    JButton bGenerate = new JButton("Generate pathnodes");
    bGenerate.setToolTipText("<html>Generates pathnodes of the loaded region<br>and saves them to RX_RY.pn file.");

    bGenerate.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        // checked before the thread starts, so generation never begins without loaded geodata.
        if (!Geodata.getInstance().isInitialized()) {
          JOptionPane.showMessageDialog(PathnodePane.this,
                                        "Geodata not loaded. Can't generate pathnodes.",
                                        "Error.",
                                        JOptionPane.INFORMATION_MESSAGE);
          return;
        }

        // PathNodeMap runs off the event thread, so the window stays responsive and the progress
        // bar can repaint.
        new Thread() {
          public void run() {
            try {
              new PathNodeMap().generatePathNode();
            } catch (RuntimeException ex) {
              // a RuntimeException ends that generation and its message is shown as an error
              // dialog.
              showMsg(ex.getMessage(), "Error.", JOptionPane.ERROR_MESSAGE);
            }
          }
        }.start();
      }

    });

    progressBar.setStringPainted(true);

    this.setLayout(new FlowLayout(FlowLayout.LEFT));
    add(bGenerate);
    add(progressBar);
  }

  public void setProgressBarValue(int v) {
    progressBar.setValue(v);
  }

  /**
   * e.g. rx 20, ry 21 and 350 ms show "Generated pathnodes for region 20_21 in 350 ms."
   */
  public void generatedMsg(byte rx, byte ry, long ms) {
    showMsg("Generated pathnodes for region " + rx + "_" + ry + " in " + ms + " ms.", "Pathnodes",
            JOptionPane.INFORMATION_MESSAGE);
  }

  // shown on the event thread, as generation runs on a thread of its own
  private void showMsg(final String msg, final String title, final int type) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(PathnodePane.this, msg, title, type);
      }
    });
  }

}
