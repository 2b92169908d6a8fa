/*
 * Builds a fixed-size Swing window whose text fields show and edit the [config] section of
 * nuvacs.ini. It then uses those settings to start the network objects. main schedules
 * createAndShowGui on the event thread and polls until the window's fields exist. It reads the
 * file with commons-configuration and copies the values into the fields. It then builds one
 * CSThread and loops forever, creating the SIA receivers once and a ClientJSON on each pass. The
 * save button writes the fields back through ini4j, and the restart button relaunches the program
 * so the saved file is read again. The static fields are shared by the event thread, the listeners
 * and main.
 */
package com.ralrenor.server;

import fenlarel.CSThread;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;

import javax.annotation.Resource;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

import org.apache.commons.configuration2.INIConfiguration;
import org.ini4j.Wini;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.core.env.Environment;

import receiver.ServerTCP;
import receiver.UdpSIADC09ServerThread;

import ssl.ClientJSON;

import tools.tool;

@SpringBootApplication
public class NuvaCS {


	/**
	 * Static so that main, createAndShowGui and the anonymous listeners share one set of widgets.
	 * createAndShowGui assigns them, on the Swing event thread.
	 */
	private static JFrame frame;
	private static JPanel contentPane;
	private static JTextField txtHost;
	private static JTextField txtHostPort;
	private static JTextField txtSiaPort;
	private static JTextField txtSiaKey;
	private static JTextField txtMode;
	private static JTextField txtProto;

	/**
	 * Volatile because main polls it from its own thread. It is assigned after the other text
	 * fields, so once main sees it non-null those fields exist too.
	 */
	private static volatile JTextField txtCsId;
	private static JLabel lblHost;
	private static JLabel lblHostPort;
	private static JLabel lblSiaPort;

	/**
	 * Text area that the trace output is sent to at the end of createAndShowGui; it sits inside
	 * the scroll pane.
	 */
	private static JTextArea log;

	@Resource
	private static Environment env; //Spring Environment

	/**
	 * Must run on the event thread, as main arranges with invokeLater. It creates every widget,
	 * places them with SpringLayout constraints relative to each other and to the content pane,
	 * wires the save and restart buttons, shows the frame, and only then redirects output into the
	 * log area.
	 */
	public static void createAndShowGui() {


		frame = new JFrame("NuvaCS");


		frame.setFont(new Font("Arial", Font.PLAIN, 10));
		frame.setResizable(false);


		try{

			// Any exception while loading the icon is reported on the console and the window keeps
			// the default icon.
			frame.setIconImage( Toolkit.getDefaultToolkit().getImage(NuvaCS.class.getResource("/nuvasafefav32.png")));

		}catch(Exception whoJackedMyIcon){System.out.println("Could not load program icon.");}

		frame.setTitle("NuvaCS");

		// The close box alone never closes the window; the listener below decides, and only a Yes
		// answer ends the JVM.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		frame.setBounds(100, 100, 828, 718);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				// showConfirmDialog returns YES_OPTION only for the Yes button; No or dismissing
				// the dialog leaves the window open.
				int safe = JOptionPane.showConfirmDialog(null,"WARNING!", "Alert!!", JOptionPane.YES_NO_OPTION);
				if(safe == JOptionPane.YES_OPTION){
					System.exit(0);
				}else{
					frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				}}
		});

		contentPane = new JPanel();
		contentPane.setMaximumSize(new Dimension(600, 450));
		contentPane.setAutoscrolls(true);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(contentPane);
		SpringLayout sl_contentPane = new SpringLayout();
		contentPane.setLayout(sl_contentPane);

		txtHost = new JTextField();
		contentPane.add(txtHost);
		txtHost.setColumns(10);

		log = new JTextArea();
		sl_contentPane.putConstraint(SpringLayout.NORTH, log, 32, SpringLayout.SOUTH, txtHost);
		sl_contentPane.putConstraint(SpringLayout.WEST, log, 0, SpringLayout.WEST, txtHost);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, log, -28, SpringLayout.SOUTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, log, -28, SpringLayout.EAST, contentPane);
		// Under SpringLayout these bounds are replaced by the computed constraints when the panel
		// is laid out.
		log.setBounds(10, 40, 750, 500);

		//scroll down text area auto
		DefaultCaret caret = (DefaultCaret) log.getCaret();
		// ALWAYS_UPDATE moves the caret with every text change, so the view follows appended trace
		// lines to the bottom.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE); //set the caret update policy

		JScrollPane scrollPane = new JScrollPane(log);
		sl_contentPane.putConstraint(SpringLayout.WEST, scrollPane, 10, SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, scrollPane, -48, SpringLayout.SOUTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, scrollPane, 799, SpringLayout.WEST, contentPane);

		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setBounds(10, 40, 750, 500);
		contentPane.add(scrollPane);
		scrollPane.setViewportView(log);


		log.setFont(new Font("Courier New", Font.PLAIN, 13));
		log.setText("Trace");
		log.setToolTipText("trace");



		txtHostPort = new JTextField();
		sl_contentPane.putConstraint(SpringLayout.NORTH, txtHostPort, 10, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.NORTH, txtHost, 0, SpringLayout.NORTH, txtHostPort);
		txtHostPort.setColumns(10);
		contentPane.add(txtHostPort);

		lblHost = new JLabel("host");
		sl_contentPane.putConstraint(SpringLayout.NORTH, lblHost, 16, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.WEST, lblHost, 0, SpringLayout.WEST, scrollPane);
		contentPane.add(lblHost);

		lblHostPort = new JLabel("host Port");
		sl_contentPane.putConstraint(SpringLayout.NORTH, lblHostPort, 16, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, txtHost, -6, SpringLayout.WEST, lblHostPort);
		sl_contentPane.putConstraint(SpringLayout.EAST, lblHostPort, -30, SpringLayout.WEST, txtHostPort);
		contentPane.add(lblHostPort);

		lblSiaPort = new JLabel("SIA Port");
		sl_contentPane.putConstraint(SpringLayout.NORTH, lblSiaPort, 16, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, txtHostPort, -23, SpringLayout.WEST, lblSiaPort);
		contentPane.add(lblSiaPort);

		txtSiaPort = new JTextField();
		sl_contentPane.putConstraint(SpringLayout.NORTH, txtSiaPort, 10, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, txtSiaPort, -243, SpringLayout.EAST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, lblSiaPort, -23, SpringLayout.WEST, txtSiaPort);
		contentPane.add(txtSiaPort);
		txtSiaPort.setColumns(10);

		JLabel lblSiaKey = new JLabel("SIA KEY");
		sl_contentPane.putConstraint(SpringLayout.NORTH, lblSiaKey, 6, SpringLayout.NORTH, txtHost);
		sl_contentPane.putConstraint(SpringLayout.WEST, lblSiaKey, 6, SpringLayout.EAST, txtSiaPort);
		contentPane.add(lblSiaKey);

		txtSiaKey = new JTextField();
		sl_contentPane.putConstraint(SpringLayout.NORTH, txtSiaKey, 10, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.WEST, txtSiaKey, 19, SpringLayout.EAST, lblSiaKey);
		sl_contentPane.putConstraint(SpringLayout.EAST, txtSiaKey, -38, SpringLayout.EAST, contentPane);
		contentPane.add(txtSiaKey);
		txtSiaKey.setColumns(10);

		JLabel lblMode = new JLabel("mode");
		sl_contentPane.putConstraint(SpringLayout.WEST, lblMode, 0, SpringLayout.WEST, scrollPane);
		contentPane.add(lblMode);

		txtMode = new JTextField();
		txtMode.setText("KEEPALIVE");
		// Ties the top of the scroll pane to 10 pixels below the mode field; the bottom is 48
		// pixels above the panel's bottom, so the log fills the space between.
		sl_contentPane.putConstraint(SpringLayout.NORTH, scrollPane, 10, SpringLayout.SOUTH, txtMode);
		sl_contentPane.putConstraint(SpringLayout.NORTH, lblMode, 6, SpringLayout.NORTH, txtMode);
		sl_contentPane.putConstraint(SpringLayout.NORTH, txtMode, 6, SpringLayout.SOUTH, txtHost);
		sl_contentPane.putConstraint(SpringLayout.EAST, txtMode, 0, SpringLayout.EAST, txtHost);
		contentPane.add(txtMode);
		txtMode.setColumns(10);

		txtProto = new JTextField();
		txtProto.setText("SURGARD");
		sl_contentPane.putConstraint(SpringLayout.NORTH, txtProto, 6, SpringLayout.SOUTH, txtHostPort);
		sl_contentPane.putConstraint(SpringLayout.EAST, txtProto, 0, SpringLayout.EAST, txtHostPort);
		txtProto.setColumns(10);
		contentPane.add(txtProto);

		JLabel lblProtocol = new JLabel("Protocol");
		sl_contentPane.putConstraint(SpringLayout.NORTH, lblProtocol, 0, SpringLayout.NORTH, lblMode);
		sl_contentPane.putConstraint(SpringLayout.WEST, lblProtocol, 0, SpringLayout.WEST, lblHostPort);
		contentPane.add(lblProtocol);

		txtCsId = new JTextField();
		txtCsId.setToolTipText("Your CS ID");
		sl_contentPane.putConstraint(SpringLayout.WEST, txtCsId, 0, SpringLayout.WEST, txtSiaPort);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, txtCsId, -6, SpringLayout.NORTH, scrollPane);

		contentPane.add(txtCsId);
		txtCsId.setColumns(10);
		JLabel lblCsId = new JLabel("CS_ID");
		sl_contentPane.putConstraint(SpringLayout.NORTH, lblCsId, 0, SpringLayout.NORTH, lblMode);
		sl_contentPane.putConstraint(SpringLayout.EAST, lblCsId, 0, SpringLayout.EAST, lblSiaPort);
		contentPane.add(lblCsId);

		// Icon-only save button, placed in the row above the log between the CS_ID field and the
		// right edge.
		JButton btSAVE = new JButton("");
		sl_contentPane.putConstraint(SpringLayout.NORTH, btSAVE, 10, SpringLayout.SOUTH, txtSiaKey);
		sl_contentPane.putConstraint(SpringLayout.WEST, btSAVE, 70, SpringLayout.EAST, txtCsId);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, btSAVE, -6, SpringLayout.NORTH, scrollPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, btSAVE, -77, SpringLayout.EAST, contentPane);
		btSAVE.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {

					// Loads the existing nuvacs.ini; if it can't be read, the IOException is
					// printed below and nothing is stored.
					Wini ini= new Wini(new File("nuvacs.ini"));
					// A field is written only when its text passes tool.isGoodString; otherwise
					// the key keeps whatever value the file already holds.
					if(tool.isGoodString(txtHost.getText())){
						// ini4j's add appends another value to an option, so the old value is
						// removed first to keep one value per key.
						ini.remove("config","host");
						ini.add("config", "host", txtHost.getText());}
					if(tool.isGoodString(txtHostPort.getText())){
						ini.remove("config","hostport");
						ini.add("config","hostport", txtHostPort.getText());}
					if(tool.isGoodString(txtProto.getText())){
						ini.remove("config","proto");
						ini.add("config","proto", txtProto.getText());}
					if(tool.isGoodString(txtSiaPort.getText())){
						ini.remove("config","siaport");
						ini.add("config","siaport", txtSiaPort.getText());}
					if(tool.isGoodString(txtSiaKey.getText())){
						ini.remove("config","siakey");
						ini.add("config","siakey", txtSiaKey.getText());}
					if(tool.isGoodString(txtMode.getText())){
						ini.remove("config","mode");
						ini.add("config","mode", txtMode.getText());}
					if(tool.isGoodString(txtCsId.getText())){
						ini.remove("config","csid");
						ini.add("config","csid", txtCsId.getText());}

					// Writes back to the same file that was loaded. The new values take effect
					// only after a restart, because main reads the file once.
					ini.store();

				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

			} 
		});
		btSAVE.setIcon(new ImageIcon(NuvaCS.class.getResource("/javax/swing/plaf/metal/icons/ocean/floppy.gif")));
		contentPane.add(btSAVE);

		JButton btRESTART = new JButton("Re-Start");
		btRESTART.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starts the program over in a new JVM, which reads nuvacs.ini again, then ends this one.
				try {
					// The process is started first, and exit runs only if start did not throw; on
					// failure the stack trace is printed and this instance keeps running.
					new ProcessBuilder(Paths.get(System.getProperty("java.home"),"bin","java").toString(),"-cp",System.getProperty("java.class.path"),NuvaCS.class.getName()).inheritIO().start();
					System.exit(0);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		});

		sl_contentPane.putConstraint(SpringLayout.NORTH, btRESTART, 2, SpringLayout.SOUTH, scrollPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, btRESTART, -338, SpringLayout.EAST, contentPane);
		btRESTART.setIcon(new ImageIcon(NuvaCS.class.getResource("/com/sun/java/swing/plaf/windows/icons/Inform.gif")));
		contentPane.add(btRESTART);


		// Centres the frame on screen, replacing the 100,100 position set earlier; the 828 by 718
		// size stays.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

		//redirect trace messages
		new RedirectAppOutputStream().guiConsoleOut(log);

	}


	public static void main(String[] args) throws Exception{


		// The GUI is built on the event thread. This thread then sleeps in one-second steps until
		// txtCsId is set, so it never touches a field before the field exists.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { createAndShowGui(); } });

			// wait until the GUI has been built
			while(txtCsId==null){
				Thread.sleep(1000);
			}

			// A missing nuvacs.ini throws here, and the exception leaves main since main declares
			// throws Exception.
			try (FileReader fileReader = new FileReader("nuvacs.ini")) {
				INIConfiguration iniConfiguration = new INIConfiguration();
				iniConfiguration.read(fileReader);
				Thread.sleep(2000);
				// Every key read here must be present in [config]: for a missing key getProperty
				// returns null and the toString call throws, which ends main before anything is
				// started.
				String host=iniConfiguration.getSection("config").getProperty("host").toString(); System.out.println("host is:"+host);
				String hostport=iniConfiguration.getSection("config").getProperty("hostport").toString(); System.out.println("hostport is:"+hostport);
				String proto=iniConfiguration.getSection("config").getProperty("proto").toString(); System.out.println("proto is:"+proto);
				String mode=iniConfiguration.getSection("config").getProperty("mode").toString(); System.out.println("mode is:"+mode);
				String csid=iniConfiguration.getSection("config").getProperty("csid").toString(); System.out.println("csid is:"+csid);

				//get line
				String line=iniConfiguration.getSection("config").getProperty("line").toString(); System.out.println("line is:"+line);

				//get cloud
				String cloud=iniConfiguration.getSection("config").getProperty("cloud").toString(); System.out.println("cloud is:"+cloud);

				String siaport=iniConfiguration.getSection("config").getProperty("siaport").toString(); System.out.println("siaport is:"+siaport);
				// The key itself is never printed; the log shows four asterisks, or nothing when
				// the value is empty.
				String siakey=iniConfiguration.getSection("config").getProperty("siakey").toString(); System.out.println("siakey is:"+(siakey.isEmpty() ? "" : "****"));


				// invokeAndWait fills the fields on the event thread and blocks main until that is
				// done. The connections are therefore created only after the window shows the
				// loaded values.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						txtHost.setText(host);txtHostPort.setText(hostport);txtSiaPort.setText(siaport);txtSiaKey.setText(siakey);
						txtMode.setText(mode);txtProto.setText(proto);txtCsId.setText(csid);
					} });

				// One CSThread is built from host, hostport, proto, line and mode. The same
				// instance is passed to the receivers and to every ClientJSON below.
				CSThread cssock= new CSThread(host,hostport,proto,line,mode);


				// Passed unchanged as the last argument of each ClientJSON.
				String trust="TRUSTSTORE_PASSWORD";


				// open SIA receivers and the cloud client
				boolean siaopen=false;
				// Never exits. Each pass ends with a two-second sleep, including passes where a
				// constructor threw an IOException, which is only printed.
				while(true) {
					try {

						// The SIA receivers start once, only when siaport passes tool.isNumberString.
						// Otherwise only the cloud client is created.
						if(tool.isNumberString(siaport)&&!siaopen) { 

							// siaopen is set only after both constructors return. If either
							// throws, both receivers are constructed again on the next pass, and
							// ClientJSON is skipped for that pass.
							new UdpSIADC09ServerThread(cssock,siaport,siakey); 

							new ServerTCP(cssock,siaport,siakey);
							siaopen=true;

						}

						// Constructed on every pass, so a new ClientJSON is created roughly every
						// two seconds plus the time its constructor takes.
						new ClientJSON(cloud,csid,cssock,trust);

					}catch(IOException ioe) {
						ioe.printStackTrace();
					}

					Thread.sleep(2000);
				}
			}}}
