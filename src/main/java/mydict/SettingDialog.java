/*
 * Builds a modal settings dialog over the main frame of a MyDict, fills its fields from that
 * MyDict, and writes them back when OK is pressed. The constructor runs initialize, which builds
 * every component through lazy getters. Then read_value copies myDict's proxy, history count and
 * time values into the fields, and setProxyEnable matches the proxy fields to the check box. The
 * check box and a click on its row both feed setProxyEnable. OK goes through tell_ok, which stores
 * the values and calls myDict.closeDialog with true; Cancel and the window close box go through
 * tell_cancel, which passes false.
 */
package mydict;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

/**
 * Each component field starts null and is created once by its getter, so calling a getter twice
 * returns the same instance. Labels have no getter of their own; they are made inside the getter
 * of the panel that holds them.
 */
public class SettingDialog extends JDialog{
	/**
	 * Shared settings holder: read in read_value, written in tell_ok, and asked to close the
	 * dialog; its viewer's main frame is the dialog's owner.
	 */
	private MyDict myDict = null;
	private JPanel jContentPane_setting = null;
	private JTextField jTextField_proxyhost = null;
	private JPanel jPanel_proxy = null;
	private JCheckBox jCheckBox_proxy = null;
	private JLabel jLabel_proxy = null;
	private JLabel jLabel_proxyhost = null;
	private JLabel jLabel_proxyport = null;
	private JTextField jTextField_proxyport = null;
	private JPanel jPanel_etc = null;
	private JLabel jLabel_combomax = null;
	private JTextField jTextField_combomax = null;
	private JLabel jLabel_time = null;
	private JTextField jTextField_time = null;
	private JButton jButton_ok = null;
	private JButton jButton_cancel = null;
	private JLabel jLabel_ko = null;
	private JLabel jLabel_fun = null;
	private JPanel jPanel_proxy_auth = null;
	private JLabel jLabel_proxy_id = null;
	private JTextField jTextField_proxy_id = null;
	private JLabel jLabel_proxy_pass = null;
	private JPasswordField jPasswordField_proxy_pass = null;
	private JPanel jPanel_proxy_onoff = null;

	public SettingDialog(MyDict myDict){
		// Passing true makes the dialog modal over the main frame.
		super(myDict.viewer.jFrame_main, true);
		this.myDict = myDict;
		// Must come first: read_value and setProxyEnable use the component fields directly, and
		// those stay null until the getters called from here create them.
		initialize();
		read_value();
		// Runs after read_value, so the enabled state follows the stored isProxyEnable flag rather
		// than the unchecked default of a new check box.
		setProxyEnable();
		setLocationRelativeTo(myDict.viewer.jFrame_main);
		// For a modal dialog, setVisible(true) blocks until the dialog is hidden, so the code that
		// created this dialog resumes only after that.
		setVisible(true);
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize(){
		// The fixed size and setResizable(false) suit the null layouts, whose children sit at
		// absolute positions; the lowest of them, the buttons at y 300 and 20 high, end at 320 of
		// the 360.
		this.setSize(new Dimension(400,360));
		this.setContentPane(getJPanel_setting());
		this.setTitle("MyDic\u306e\u8a2d\u5b9a");
		this.setResizable(false);
		// Closing the window through its frame counts as Cancel, so myDict sees the same
		// closeDialog(this, false) call either way.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				tell_cancel();
			}
		});

	}
	/**
	 * This method initializes jContentPane_setting	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_setting(){
		if (jContentPane_setting == null){
			// Made here, before getJPanel_proxy_onoff runs, because that getter adds this label to
			// the on/off panel and would be handed a null otherwise.
			jLabel_proxy = new JLabel();
			jLabel_proxy.setText("\u30d7\u30ed\u30ad\u30b7\u8a2d\u5b9a\u3092\u6709\u52b9\u306b\u3059\u308b");
			jLabel_proxy.setPreferredSize(new Dimension(156, 16));
			jContentPane_setting = new JPanel();
			// With a null layout each child keeps the location and size its getter set: the on/off
			// row at y 12, the proxy box from y 40 to 200, the other-settings box from 212 to 288,
			// and the buttons at 300.
			jContentPane_setting.setLayout(null);
			jContentPane_setting.add(getJPanel_proxy_onoff(), null);
			jContentPane_setting.add(getJPanel_proxy(), null);
			jContentPane_setting.add(getJPanel_etc(), null);
			jContentPane_setting.add(getJButton_ok(), null);
			jContentPane_setting.add(getJButton_cancel(), null);
		}
		return jContentPane_setting;
	}


	/**
	 * This method initializes jTextField_proxyhost	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField_proxyhost(){
		if (jTextField_proxyhost == null){
			jTextField_proxyhost = new JTextField();
			jTextField_proxyhost.setLocation(new Point(136, 20));
			jTextField_proxyhost.setSize(new Dimension(200, 20));
			// JTextField's default document is an AbstractDocument, which the cast below relies
			// on. The filter sits on the document, so it also sees text put in by setText in
			// read_value, not only typing.
			Document doc = jTextField_proxyhost.getDocument();
			StringDocumentFilter df = new StringDocumentFilter(" -.0123456789"
					+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
					+ "abcdefghijklmnopqrstuvwxyz", null);
			((AbstractDocument) doc).setDocumentFilter(df);
		}
		return jTextField_proxyhost;
	}

	/**
	 * This method initializes jTextField_proxyport	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField_proxyport(){
		if (jTextField_proxyport == null){
			jTextField_proxyport = new JTextField();
			Document doc = jTextField_proxyport.getDocument();
			// The port, history count and time fields each get a filter built from the ten digits,
			// while the host field's filter also has a space, hyphen, dot and both letter cases.
			StringDocumentFilter df = new StringDocumentFilter("0123456789", null);
			((AbstractDocument) doc).setDocumentFilter(df);
			jTextField_proxyport.setPreferredSize(new Dimension(200, 16));
			jTextField_proxyport.setSize(new Dimension(50, 20));
			jTextField_proxyport.setLocation(new Point(136, 44));
		}
		return jTextField_proxyport;
	}

	/**
	 * This method initializes jPanel_proxy	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_proxy(){
		if (jPanel_proxy == null){
			// Both labels are built before the panel and placed at x 24, left of the text fields
			// that start at x 136.
			jLabel_proxyport = new JLabel();
			jLabel_proxyport.setText("\u30d7\u30ed\u30ad\u30b7\u30dd\u30fc\u30c8");
			jLabel_proxyport.setSize(new Dimension(100, 20));
			jLabel_proxyport.setLocation(new Point(24, 44));
			jLabel_proxyhost = new JLabel();
			jLabel_proxyhost.setText("\u30d7\u30ed\u30ad\u30b7\u30db\u30b9\u30c8\u540d");
			jLabel_proxyhost.setSize(new Dimension(105, 20));
			jLabel_proxyhost.setLocation(new Point(24, 20));
			jPanel_proxy = new JPanel();
			jPanel_proxy.setLayout(null);
			jPanel_proxy.setBorder(BorderFactory.createTitledBorder(null, "\u30d7\u30ed\u30ad\u30b7\u306e\u8a2d\u5b9a", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			// The auth box added below sits at (24, 72) inside this 364x160 box, under the host
			// and port rows at y 20 and 44.
			jPanel_proxy.setSize(new Dimension(364, 160));
			jPanel_proxy.setLocation(new Point(16, 40));
			jPanel_proxy.add(jLabel_proxyhost, null);
			jPanel_proxy.add(getJTextField_proxyhost(), null);
			jPanel_proxy.add(jLabel_proxyport, null);
			jPanel_proxy.add(getJTextField_proxyport(), null);
			jPanel_proxy.add(getJPanel_proxy_auth(), null);
		}
		return jPanel_proxy;
	}

	/**
	 * This method initializes jCheckBox_proxy	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBox_proxy(){
		if (jCheckBox_proxy == null){
			jCheckBox_proxy = new JCheckBox();
			// Each toggle re-runs setProxyEnable, so the proxy fields follow the box at once,
			// before anything is saved.
			jCheckBox_proxy.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e){
					setProxyEnable();
				}
			});
		}
		return jCheckBox_proxy;
	}

	/**
	 * This method initializes jPanel_etc	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_etc(){
		if (jPanel_etc == null){
			jLabel_combomax = new JLabel();
			jLabel_combomax.setText("\u8a18\u9332\u3059\u308b\u5165\u529b\u5c65\u6b74\u6570");
			jLabel_combomax.setSize(new Dimension(140, 20));
			jLabel_combomax.setLocation(new Point(24, 20));
			jPanel_etc = new JPanel();
			jLabel_time = new JLabel();
			jLabel_time.setText("\u540c\u4e00\u5358\u8a9e\u691c\u7d22\u6642\u306b\u30ab\u30a6\u30f3\u30c8\u3057\u306a\u3044\u671f\u9593");
			jLabel_time.setSize(new Dimension(240, 20));
			jLabel_time.setLocation(new Point(24, 44));
			jLabel_ko = new JLabel();
			jLabel_ko.setText("\u500b");
			jLabel_ko.setSize(new Dimension(20, 20));
			// The unit labels at x 328 sit just right of the 50-wide text fields at x 272, which
			// end at 322.
			jLabel_ko.setLocation(new Point(328, 20));
			jLabel_fun = new JLabel();
			jLabel_fun.setText("\u5206");
			jLabel_fun.setSize(new Dimension(20, 20));
			jLabel_fun.setLocation(new Point(328, 44));
			jPanel_etc.setLayout(null);
			jPanel_etc.setBorder(BorderFactory.createTitledBorder(null, "\u305d\u306e\u4ed6\u306e\u8a2d\u5b9a",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanel_etc.setLocation(new Point(16, 212));
			jPanel_etc.setSize(new Dimension(364, 76));
			jPanel_etc.add(jLabel_combomax, null);
			jPanel_etc.add(getJTextField_combomax(), null);
			jPanel_etc.add(jLabel_time, null);
			jPanel_etc.add(getJTextField_time(), null);
			jPanel_etc.add(jLabel_ko, null);
			jPanel_etc.add(jLabel_fun, null);
			
		}
		return jPanel_etc;
	}

	/**
	 * This method initializes jTextField_combomax	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField_combomax(){
		if (jTextField_combomax == null){
			jTextField_combomax = new JTextField();
			jTextField_combomax.setLocation(new Point(272, 20));
			jTextField_combomax.setSize(new Dimension(50, 20));
			Document doc = jTextField_combomax.getDocument();
			StringDocumentFilter df = new StringDocumentFilter("0123456789", null);
			((AbstractDocument) doc).setDocumentFilter(df);
		}
		return jTextField_combomax;
	}

	/**
	 * This method initializes jTextField_time	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField_time(){	
		if (jTextField_time == null){
			jTextField_time = new JTextField();
			Document doc = jTextField_time.getDocument();
			StringDocumentFilter df = new StringDocumentFilter("0123456789", null);
			((AbstractDocument)doc).setDocumentFilter(df);
			jTextField_time.setPreferredSize(new Dimension(200, 16));
			jTextField_time.setSize(new Dimension(50, 20));
			jTextField_time.setLocation(new Point(272, 44));
		}
		return jTextField_time;
	}

	/**
	 * This method initializes jButton_ok	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton_ok(){
		if (jButton_ok == null){
			jButton_ok = new JButton();
			jButton_ok.setText("OK");
			jButton_ok.setLocation(new Point(160, 300));
			jButton_ok.setSize(new Dimension(100, 20));
			jButton_ok.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e){
					tell_ok();
				}
			});
		}
		return jButton_ok;
	}

	/**
	 * Copies every field back into myDict and then closes the dialog as accepted. A count beyond
	 * int range changes nothing and leaves the dialog open.
	 */
	private void tell_ok(){
		// An empty field is stored as 0, so "" gives 0 and "25" gives 25.
		int comboMax, uncountTime;
		// Both fields are parsed before anything in myDict is written, so a failed parse returns
		// with myDict untouched rather than half updated.
		try{
			comboMax = Integer.parseInt("0" + jTextField_combomax.getText());
			uncountTime = Integer.parseInt("0" + jTextField_time.getText());
		}catch(NumberFormatException e){
			return;
		}
		myDict.isProxyEnable = jCheckBox_proxy.isSelected();
		// The proxy fields are copied even when the box is unchecked, so myDict keeps the host,
		// port and login for the next time proxy use is switched on.
		myDict.proxyHost = jTextField_proxyhost.getText();
		myDict.proxyPort = jTextField_proxyport.getText();
		myDict.proxyUser = jTextField_proxy_id.getText();
		char[] pass = jPasswordField_proxy_pass.getPassword();
		if (pass != null){
			myDict.proxyPassword = new String(pass);
		}else{
			myDict.proxyPassword = "";
		}
		myDict.comboMax = comboMax;
		myDict.uncountTime = uncountTime;
		// true marks the dialog as accepted; tell_cancel passes false for the same dialog.
		myDict.closeDialog(this, true);
	}

	/**
	 * This method initializes jButton_cancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton_cancel(){
		if (jButton_cancel == null){
			jButton_cancel = new JButton();
			jButton_cancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb");
			jButton_cancel.setLocation(new Point(280, 300));
			jButton_cancel.setSize(new Dimension(100, 20));
			jButton_cancel.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e){
					tell_cancel();
				}
			});
		}
		return jButton_cancel;
	}

	/**
	 * Used by the Cancel button and the window close box. Nothing in myDict is written, so any
	 * edits in the fields are dropped.
	 */
	private void tell_cancel(){
		myDict.closeDialog(this, false);
	}

	/**
	 * This method initializes jPanel_proxy_auth	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_proxy_auth(){
		if (jPanel_proxy_auth == null){
			jLabel_proxy_pass = new JLabel();
			jLabel_proxy_pass.setText("\u30d1\u30b9\u30ef\u30fc\u30c9");
			jLabel_proxy_pass.setSize(new Dimension(100, 20));
			jLabel_proxy_pass.setLocation(new Point(24, 44));
			jLabel_proxy_id = new JLabel();
			jLabel_proxy_id.setText("\u30e6\u30fc\u30b6ID");
			jLabel_proxy_id.setSize(new Dimension(100, 20));
			jLabel_proxy_id.setLocation(new Point(24, 20));
			jPanel_proxy_auth = new JPanel();
			jPanel_proxy_auth.setLayout(null);
			jPanel_proxy_auth.setBorder(BorderFactory.createTitledBorder(null, "\u30d7\u30ed\u30ad\u30b7\u8a8d\u8a3c\u306e\u8a2d\u5b9a",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanel_proxy_auth.setSize(new Dimension(320, 76));
			// Inside this 320x76 box the user ID and password rows sit at y 20 and 44, the same
			// offsets as the host and port rows of the box around it.
			jPanel_proxy_auth.setLocation(new Point(24, 72));
			jPanel_proxy_auth.add(jLabel_proxy_id, null);
			jPanel_proxy_auth.add(getJTextField_proxy_id(), null);
			jPanel_proxy_auth.add(jLabel_proxy_pass, null);
			jPanel_proxy_auth.add(getJPasswordField_proxy_pass(), null);
			
		}
		return jPanel_proxy_auth;
	}

	/**
	 * This method initializes jTextField_proxy_id	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField_proxy_id(){
		if (jTextField_proxy_id == null){
			jTextField_proxy_id = new JTextField();
			// The user ID and password fields start at x 152, further right than the host and port
			// fields at 136, to line up inside the inset auth box.
			jTextField_proxy_id.setLocation(new Point(152, 20));
			jTextField_proxy_id.setSize(new Dimension(150, 20));
		}
		return jTextField_proxy_id;
	}

	/**
	 * This method initializes jPasswordField_proxy_pass	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getJPasswordField_proxy_pass(){
		if (jPasswordField_proxy_pass == null){
			jPasswordField_proxy_pass = new JPasswordField();
			jPasswordField_proxy_pass.setSize(new Dimension(150, 20));
			jPasswordField_proxy_pass.setLocation(new Point(152, 44));
		}
		return jPasswordField_proxy_pass;
	}

	/**
	 * Reads the check box rather than myDict, so it reflects a toggle that has not been saved yet.
	 * It changes only the enabled state; the text already in the fields is kept.
	 */
	private void setProxyEnable(){
		boolean b = jCheckBox_proxy.isSelected();
		jLabel_proxyhost.setEnabled(b);
		jLabel_proxyport.setEnabled(b);
		jTextField_proxyhost.setEnabled(b);
		jTextField_proxyport.setEnabled(b);
		jTextField_proxy_id.setEnabled(b);
		jPasswordField_proxy_pass.setEnabled(b);
	}

	/**
	 * Numbers go in through string concatenation, so a comboMax of 25 shows as "25", and tell_ok's
	 * "0" prefix reads it back as "025", which parses to 25.
	 */
	private void read_value(){
		jCheckBox_proxy.setSelected(myDict.isProxyEnable);
		jTextField_proxyhost.setText(myDict.proxyHost);
		jTextField_proxyport.setText(myDict.proxyPort);
		jTextField_proxy_id.setText(myDict.proxyUser);
		jPasswordField_proxy_pass.setText(myDict.proxyPassword);
		jTextField_combomax.setText("" + myDict.comboMax);
		jTextField_time.setText("" + myDict.uncountTime);
	}

	/**
	 * This method initializes jPanel_proxy_onoff	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_proxy_onoff(){
		if (jPanel_proxy_onoff == null){

			jPanel_proxy_onoff = new JPanel();
			jPanel_proxy_onoff.setLayout(new GridBagLayout());
			jPanel_proxy_onoff.setSize(new Dimension(200, 24));
			jPanel_proxy_onoff.setLocation(new Point(16, 12));
			// Default GridBagConstraints place the box and its label side by side, in the order
			// they are added, centered in the panel.
			jPanel_proxy_onoff.add(getJCheckBox_proxy(), new GridBagConstraints());
			jPanel_proxy_onoff.add(jLabel_proxy, new GridBagConstraints());
			// A click that reaches the panel, such as one on the label, flips the box and updates
			// the fields. Clicks on the box itself are handled by the box's own action listener
			// instead.
			jPanel_proxy_onoff.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					jCheckBox_proxy.setSelected(!jCheckBox_proxy.isSelected());
					setProxyEnable();
				}
			});
		}
		return jPanel_proxy_onoff;
	}
}
