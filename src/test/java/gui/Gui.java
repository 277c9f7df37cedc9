package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

// drives the window as a user does, for the tests
public class Gui {

    // the window as GeoEditor.main (default package) opens it
    public static GeoEditorWindow start() throws Exception {
	// GeoEditor is in the default package and can't be imported, so main is called by reflection.
	Class.forName("GeoEditor").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
	return GeoEditorWindow.getInstance();
    }

    public static void edt(Runnable r) throws Exception {
	SwingUtilities.invokeAndWait(r);
    }

    /**
     * Hands the result back from the event thread; checked exceptions are wrapped as
     * RuntimeException.
     */
    public static <T> T edt(Callable<T> c) throws Exception {
	AtomicReference<T> result = new AtomicReference<T>();
	SwingUtilities.invokeAndWait(() -> {
	    try {
		result.set(c.call());
	    } catch (Exception e) {
		throw new RuntimeException(e);
	    }
	});
	return result.get();
    }

    // the components of that type under c, with that text or titled border (null: any)
    public static <T extends Component> List<T> findAll(Container c, Class<T> type, String text) {
	List<T> all = new ArrayList<T>();
	for (Component k : c.getComponents()) {
	    // Depth first, looking inside matches too, so find returns the outermost, earliest match.
	    if (type.isInstance(k) && (text == null || text.equals(textOf(k))))
		all.add(type.cast(k));
	    if (k instanceof Container)
		all.addAll(findAll((Container) k, type, text));
	}
	return all;
    }

    public static <T extends Component> T find(Container c, Class<T> type, String text) {
	List<T> all = findAll(c, type, text);
	return all.isEmpty() ? null : all.get(0);
    }

    private static String textOf(Component k) {
	if (k instanceof AbstractButton)
	    return ((AbstractButton) k).getText();
	if (k instanceof JComponent && ((JComponent) k).getBorder() instanceof TitledBorder)
	    return ((TitledBorder) ((JComponent) k).getBorder()).getTitle();
	return null;
    }

    public static AbstractButton menuItem(String text) {
	for (Component m : GeoEditorWindow.getInstance().getJMenuBar().getComponents())
	    for (int i = 0; i < ((JMenu) m).getItemCount(); i++)
		if (((JMenu) m).getItem(i).getText().equals(text))
		    return ((JMenu) m).getItem(i);
	throw new AssertionError("no menu item " + text);
    }

    // clicks later, so that a modal dialog that the click opens doesn't hold the test
    public static void press(AbstractButton b) {
	SwingUtilities.invokeLater(b::doClick);
    }

    // a mouse click on a list's cell, as the mouse gives it
    public static void clickCell(JList list, int index) throws Exception {
	edt(() -> {
	    Rectangle r = list.getCellBounds(index, index);
	    click(list, r.x + r.width / 2, r.y + r.height / 2);
	});
    }

    public static void click(Component c, int x, int y) {
	long now = System.currentTimeMillis();
	// JList selects on the press. The press must come first, so the click the window listens for
	// sees the new selection.
	for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
	    c.dispatchEvent(new MouseEvent(c, id, now, id == MouseEvent.MOUSE_CLICKED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
					   x, y, 1, false, MouseEvent.BUTTON1));
    }

    public static JDialog dialog() throws Exception {
	// Waits up to 10 s for a dialog to show.
	for (int i = 0; i < 200; i++) {
	    for (Window w : Window.getWindows())
		if (w instanceof JDialog && w.isShowing())
		    return (JDialog) w;
	    Thread.sleep(50);
	}
	throw new AssertionError("no dialog");
    }

    // the message of the option pane that shows, closed with OK after typing input (null: none)
    public static String answer(String input) throws Exception {
	JOptionPane p = find(dialog(), JOptionPane.class, null);
	String message = String.valueOf(p.getMessage());
	edt(() -> {
	    // The input is set before the value, because setting the value closes the dialog.
	    if (input != null)
		p.setInputValue(input);
	    p.setValue(JOptionPane.OK_OPTION);
	});
	return message;
    }

    // picks f in the file chooser that shows
    public static void choose(File f) throws Exception {
	JFileChooser c = find(dialog(), JFileChooser.class, null);
	edt(() -> {
	    c.setSelectedFile(f);
	    // Closes the chooser as if the user had approved.
	    c.approveSelection();
	});
    }

    // opens a region file from the File menu
    public static void open(File f) throws Exception {
	press(menuItem("Open..."));
	choose(f);
	// Lets the event thread finish the Open action before the test reads the region.
	edt(() -> {});
    }
}
