package com.ralrino.ui;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.ralrino.Constant;
import com.ralrino.FileHelper;
import com.ralrino.Settings;
import com.ralrino.SystemOS;
import com.ralrino.evernote.EvernoteProcessor;
import com.ralrino.evernote.exceptions.EvernoteEmptyFileException;
import com.ralrino.mp3.Mp3Encoder;
import com.ralrino.mp3.Mp3TagWriter;
import com.ralrino.skype.EncoderActionHandler;
import com.ralrino.skype.Recorder;
import com.ralrino.skype.RecorderActionHandler;
import com.ralrino.tools.CallLogger;
import com.ralrino.tools.FileCleaner;
import com.ralrino.tools.StartupLogger;
import com.ralrino.ui.component.EvernotePanel;
import com.ralrino.ui.component.SCheckBox;
import com.ralrino.ui.component.STabbedPane;
import com.ralrino.ui.listeners.PlayButtonActionListener;
import com.ralrino.ui.model.EvernoteModel;
import com.ralrino.ui.model.NotebookModel;
import com.ralrino.ui.popup.ApplicationPopup;
import com.ralrino.ui.popup.RecordingAlert;
import com.ralrino.ui.util.AppStartedUtil;
import com.skype.SkypeException;
import com.skype.connector.ConnectorException;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SkypeRecorder extends JFrame {
    protected JPanel contentPane;
    protected JButton retryButton;
    protected JButton sendButton;
    protected JButton startButton;
    protected JLabel messageLabel;
    protected JButton stopButton;
    protected JTabbedPane tabbedPane;
    protected JCheckBox ePromptCh;
    protected JLabel logoLabel;
    protected EvernotePanel evernotePanel;
    protected SCheckBox oStartUpCh;
    protected SCheckBox oStartRecordingCh;
    protected SCheckBox oSendMessageCh;
    protected JComboBox oPurgeCb;
    protected SCheckBox oMinimizeCh;
    protected SCheckBox oAlwayOnTopCh;
    protected JButton playButton;

    protected final ApplicationPopup recordingPopup;
    protected Recorder recorder;

    protected String filePath;
    protected EvernoteModel evernoteModel;
    protected boolean evernotePosted;

    protected MenuItem startItem;
    protected MenuItem stopItem;

    protected final PlayButtonActionListener playButtonActionListener;

    static SkypeRecorder skypeRecorder;

    public SkypeRecorder(String[] args) {
        $$$setupUI$$$();
        recorder = new Recorder();
        evernoteModel = null;

        startItem = new MenuItem("Record");
        stopItem = new MenuItem("Stop");
        playButtonActionListener = new PlayButtonActionListener(playButton);
        this.setAlwaysOnTop(Settings.getOptAlwaysOnTop());
        startItem.setEnabled(false);
        stopItem.setEnabled(false);

        recorder.getSkypeCallDetector().setStartHandler(new RecorderActionHandler() {
            @Override
            public void handle() {
                try {
                    while (recorder.hasActiveCalls() && !recorder.hasInProgressCalls()) {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    CallLogger.logError("Can't check calls", e);
                }
                performStartAction();

                showRecordingPopup();
            }
        });
        recorder.getSkypeCallDetector().setStopHandler(new RecorderActionHandler() {
            @Override
            public void handle() {
                performStopAction();
            }
        });

        recorder.setConnectionLostHandler(new RecorderActionHandler() {
            @Override
            public void handle() {
                if (recorder.isStarted()) {
                    recorder.stop();
                    recorder.getSkypeCallDetector().setConnected(false);
                }
                activeRetry();
            }
        });

        initFrame(initSystemTray());
        initPane();
        initFields();
        initButtons();
        initOptionsTab();
        recordingPopup = createRecordingPopup();
        onInit();
        setVisible(!readMinimize(args));
    }

    private ApplicationPopup createRecordingPopup() {
        return new ApplicationPopup(new RecordingAlert(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SystemOS.isMac()) {
                    restore();
                }
                performStopAction();
            }
        }).getContent());
    }

    private void createUIComponents() {
        tabbedPane = new STabbedPane(this);
        evernotePanel = new EvernotePanel() {
            public  void processDirty() {
            }
        };
        evernotePanel.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (isTabEvernoteChanged()) {
                    onSaveEvernoteTab();
                }
            }
        });
        evernotePanel.enableRegistration(true);
    }

    private boolean initSystemTray() {
        if (!SystemTray.isSupported()) {
            return false;
        }
        try {
            startItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    performStartAction();
                }
            });
            stopItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    performStopAction();
                }
            });
            MenuItem openItem = new MenuItem("Open");
            openItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    restore();
                }
            });
            MenuItem exitItem = new MenuItem("Exit");
            exitItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (recorder.isStarted()) {
                        JOptionPane.showMessageDialog(contentPane, Constant.MSG_EXIT_ERROR, Constant.APP_NAME, JOptionPane.ERROR_MESSAGE);
                    } else {
                        System.exit(0);
                    }
                }
            });
            PopupMenu popup = new PopupMenu();
            popup.add(startItem);
            popup.add(stopItem);
            popup.addSeparator();
            popup.add(openItem);
            popup.add(exitItem);
            Image image = FileHelper.getImage("application_icon.png");
            TrayIcon trayIcon = new TrayIcon(image, Constant.APP_NAME, popup);
            trayIcon.setImageAutoSize(true);
            trayIcon.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        restore();
                    }
                }
            });
            SystemTray.getSystemTray().add(trayIcon);
        } catch (Exception e) {
            StartupLogger.logError("Can't init system tray!", e);
            return false;
        }
        return true;
    }

    protected void restore() {
        if (isVisible()) {
            setState(Frame.NORMAL);
        } else {
            setVisible(true);
        }
        this.toFront();
    }

    private void initFrame(boolean systemTrayExists) {
        setTitle(Constant.APP_NAME);
        setContentPane(contentPane);
        if (systemTrayExists) {
            setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        } else {
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }
        setIconImage(FileHelper.getImage("application_icon.png"));
        setResizable(false);
        pack();
        if (Constant.VISIBLE_SCREEN_SIZE != null) {
            Insets insets = getInsets();
            setLocation(Constant.VISIBLE_SCREEN_SIZE.width - this.getWidth() - insets.right - 1,
                    Constant.VISIBLE_SCREEN_SIZE.height - this.getHeight() - insets.bottom - 1);
        } else {
            setLocationRelativeTo(null);
        }
    }

    private void initPane() {
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                switch (tabbedPane.getSelectedIndex()) {
                    case 1:
                        onLoadEvernoteTab();
                        break;
                    case 2:
                        onLoadOptionsTab();
                        break;
                }
            }
        });
        logoLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onLogoClick();
            }
        });
        if (Constant.COMPANY_SITE != null) {
            logoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    private void initButtons() {
        retryButton.setVisible(false);
        playButton.addActionListener(playButtonActionListener);
        retryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                retryButton.setVisible(false);
                onInit();
            }
        });
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performStartAction();
            }
        });
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performStopAction();
            }
        });
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeEvernoteSend();
                onEvernoteSend();
            }
        });
    }

    private void initOptionsTab() {
        onLoadOptionsTab();
        oStartUpCh.addActionListener(new OptionsListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                oMinimizeCh.setEnabled(oStartUpCh.isSelected());
                super.actionPerformed(e);
            }
        });
        oMinimizeCh.addActionListener(new OptionsListener());
        oStartRecordingCh.addActionListener(new OptionsListener());
        oSendMessageCh.addActionListener(new OptionsListener());
        oPurgeCb.addActionListener(new OptionsListener());
        oAlwayOnTopCh.addActionListener(new OptionsListener());
        ePromptCh.addActionListener(new OptionsListener());
    }

    private void performStopAction() {
        if (recordingPopup != null && recordingPopup.isVisible()) {
            recordingPopup.setVisible(false);
        }
        onStop();
    }

    private void performStartAction() {
        filePath = null;
        if (FileHelper.createDirs(Settings.getStoreFolder())
                && FileHelper.createDirs(Settings.getLogsFolder())) {
            filePath = FileHelper.getRecordFilePath();
            playButtonActionListener.setFilePath(filePath);
            onStart();
        }
    }

    private void initFields() {
        ePromptCh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
    }

    private void onLogoClick() {
        if (Constant.COMPANY_SITE != null) {
            try {
                Desktop.getDesktop().browse(Constant.COMPANY_SITE);
            } catch (IOException e) {
                StartupLogger.logError("Logo click error!", e);
            }
        }

    }

    private void onInit() {
        new Thread() {
            public void run() {
                setMessage(Constant.MSG_INIT);
                if (isSkypeRunning()) {
                    connect();
                }
            }
        }.start();
    }

    private String showFileNameDlg() {
        FileNameDlg fileNameDlg = new FileNameDlg(this);
        fileNameDlg.pack();
        fileNameDlg.setLocation(getLocation());
        fileNameDlg.setVisible(true);
        return fileNameDlg.getFilePath();
    }

    public Recorder getRecorder() {
        return recorder;
    }

    private void onStart() {
        String message = null;
        if (!FileHelper.createFile(filePath)) {
            message = Constant.MSG_FILE_ERROR;
        } else if (recorder.start(filePath)) {
            evernotePosted = false;
            evernoteModel = EvernoteModel.createDefaultEvernoteModel();
            message = Constant.MSG_START;
            addMp3ConverterHandler();
            activeStop();
        } else {
            message = Constant.MSG_NOT_RUNNING;
            activeRetry();
        }
        setMessage(message);
    }

    private void addMp3ConverterHandler() {
        Mp3Encoder.setEncoderActionHandler(new EncoderActionHandler() {
            @Override
            public void handle(String filePath, int consumedByte) {
                // a call that never went in progress leaves a file without voice; remove it
                if (!recorder.getCallTracker().wasInprogress()) {
                    File emptyFile = new File(filePath);
                    if(!emptyFile.delete()) {
                        StartupLogger.logMessage("Can't delete file without voice: " + filePath);
                    } else {
                        StartupLogger.logMessage("Deleted empty file " + filePath);
                    }
                }

            }
        });
    }

    private void onStop() {
        recorder.stop();
        if (recorder.getCallTracker().wasInprogress()) {
            activeEvernoteSend();
            onEvernoteSend();
        } else {
            filePath = null;
            activeStart();
            setMessage(Constant.MSG_READY);
        }
    }

    private void onEvernoteSend() {
        onEvernoteSend(getSendFlag());
    }

    private void onEvernoteSend(SendFlag sendFlag) {
        EvernoteModel model = null;
        switch (sendFlag) {
            case SEND:
                model = EvernoteModel.createDefaultEvernoteModel();
                break;
            case AUTH:
                evernoteModel.resetAuth();
                model = showEvernoteDlg(sendFlag, evernoteModel);
                break;
            case DATA:
                evernoteModel.resetData();
                model = showEvernoteDlg(sendFlag, evernoteModel);
                break;
            case AUTH_AND_DATA:
                evernoteModel.resetAuth();
                evernoteModel.resetData();
                model = showEvernoteDlg(sendFlag, evernoteModel);
                break;
        }
        if(model != null) {
            setMessage(Constant.MSG_EVERNOTE_POSTING);
            evernoteModel = model;
            Mp3TagWriter mp3TagWriter = new Mp3TagWriter(evernoteModel);
            mp3TagWriter.writeTags(filePath, recorder.getCallTracker());
            Thread sendThread = new Thread() {
                @Override
                public void run() {
                    sendToEvernote(evernoteModel);
                }
            };
            sendThread.setName(Constant.CALLNOTE_POST_THREAD);
            sendThread.start();
        } else {
            activeStart();
            setMessage(Constant.MSG_READY);
        }
    }

    public boolean isSkypeRunning() {
        boolean ok;
        String message;
        if (ok = recorder.isSkypeRunning()) {
            message = Constant.MSG_RUNNING;
        } else {
            activeRetry();
            message = Constant.MSG_NOT_RUNNING;
        }
        setMessage(message);

        return ok;
    }

    public boolean connect() {
        boolean connected = false;
        String message;
        try {
            recorder.connect();
            connected = true;
            message = Constant.MSG_READY;
        } catch (SkypeException e) {
            message = "Can't connect to Skype!";
            StartupLogger.logError("Can't connect to Skype", e);
        } catch (ConnectorException e) {
            message = "Can't connect to Skype!";
            StartupLogger.logError("Can't connect to Skype", e);
        }
        activeStart();
        setMessage(message);
        return connected;
    }

    private void activeRetry() {
        messageLabel.setIcon(null);
        messageLabel.setText(Constant.MSG_NOT_RUNNING);
        retryButton.setVisible(true);
        startButton.setEnabled(false);
        startItem.setEnabled(false);
        stopButton.setEnabled(false);
        stopItem.setEnabled(false);
        sendButton.setEnabled(false);
        playButton.setEnabled(false);
    }

    private void activeStart() {
        retryButton.setVisible(false);
        startButton.setEnabled(true);
        startItem.setEnabled(true);
        stopButton.setEnabled(false);
        stopItem.setEnabled(false);
        sendButton.setEnabled(filePath != null);
        playButton.setEnabled(filePath != null);
    }

    private void activeStop() {
        retryButton.setVisible(false);
        startButton.setEnabled(false);
        startItem.setEnabled(false);
        stopButton.setEnabled(true);
        stopItem.setEnabled(true);
        sendButton.setEnabled(false);
        playButton.setEnabled(false);
    }

    private void activeEvernoteSend() {
        retryButton.setVisible(false);
        startButton.setEnabled(false);
        startItem.setEnabled(false);
        stopButton.setEnabled(false);
        stopItem.setEnabled(false);
        sendButton.setEnabled(false);
        playButton.setEnabled(false);
        setMessage(Constant.MSG_EVERNOTE_POST_PREPARE);
    }

    private void setMessage(String message) {
        if (message.equals(Constant.MSG_START)) {
            messageLabel.setIcon(FileHelper.getImageIcon("btn-rec.png"));
        } else {
            messageLabel.setIcon(null);
        }
        messageLabel.setText(message);
    }

    private void showRecordingPopup() {
        if (!isVisible()) {
            recordingPopup.setVisible(true);
        }
    }

    private boolean saveEvernoteTab() {
        if (Settings.save()) {
            evernoteModel = EvernoteModel.createDefaultEvernoteModel();
            return true;
        }
        JOptionPane.showMessageDialog(contentPane, Constant.MSG_SETTINGS_ERROR, Constant.APP_NAME, JOptionPane.ERROR_MESSAGE);
        return false;
    }

    private void onLoadEvernoteTab() {
        evernotePanel.load();
    }

    public boolean onSaveEvernoteTab() {
        if (evernotePanel.changeSettings()) {
            return saveEvernoteTab();
        }
        return false;
    }

    public boolean isTabEvernoteChanged() {
        return evernotePanel.isDirty();
    }

    private void sendToEvernote(EvernoteModel evernoteModel) {
        EvernoteProcessor evernoteProcessor = null;
        try {
            try {
                evernoteProcessor = EvernoteProcessor.getInstance(evernoteModel.getLogin(), evernoteModel.getPassword());
            } catch (Exception e) {
                activeEvernoteSend();
                onEvernoteSend(SendFlag.AUTH);
                return;
            }
            String guid = evernoteModel.getNotebook() != null ? evernoteModel.getNotebook().getId() : null;
            evernoteProcessor.addFile(evernoteModel.getTitle(),
                    "<div><p>" + evernoteModel.formatDescription(recorder.getCallTracker()) + "</p></div>",
                    filePath,
                    guid);
            this.evernoteModel = EvernoteModel.initModel();
            evernotePosted = true;
            JOptionPane.showMessageDialog(contentPane, Constant.MSG_EVERNOTE_POST_SUCCESS, Constant.APP_NAME, JOptionPane.INFORMATION_MESSAGE);
        } catch (EDAMNotFoundException e) {
            switch (JOptionPane.showConfirmDialog(contentPane, Constant.MSG_EVERNOTE_NOTEBOOK_ERROR, Constant.APP_NAME, JOptionPane.YES_NO_OPTION)) {
                case JOptionPane.YES_OPTION:
                    Settings.setEnNotebook(NotebookModel.createEmpty());
                    Settings.save();

                    evernoteModel.setNotebook(Settings.getEnNotebook());
                    sendToEvernote(evernoteModel);
                    return;
            }
        } catch (EDAMUserException e) {
            CallLogger.logError("Posting to evernote error!", e);
            EDAMErrorCode errorCode = e.getErrorCode();
            String message = Constant.MSG_EVERNOTE_POST_ERROR;
            if (errorCode.equals(EDAMErrorCode.QUOTA_REACHED) && evernoteProcessor != null && evernoteProcessor.getQuota() != null) {
                message += " Your monthly upload quota reached: "
                        + evernoteProcessor.getQuota() / 1024 / 1024 + " MB";
            } else {
                message += " Evernote user error: " + errorCode.name();
            }
            JOptionPane.showMessageDialog(contentPane, message, Constant.APP_NAME, JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            CallLogger.logError("Posting to evernote error!", e);
            String message = Constant.MSG_EVERNOTE_POST_ERROR;
            if (e instanceof EvernoteEmptyFileException) {
                message = e.getMessage();
            }
            JOptionPane.showMessageDialog(contentPane, message, Constant.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
        activeStart();
        setMessage(Constant.MSG_READY);
    }

    private EvernoteModel showEvernoteDlg(SendFlag sendFlag, EvernoteModel evernoteModel) {
        EvernoteDlg evernoteDlg = new EvernoteDlg(this, sendFlag, evernoteModel);
        evernoteDlg.pack();
        evernoteDlg.setResizable(false);
        evernoteDlg.setLocationRelativeTo(this);
        evernoteDlg.setVisible(true);

        return evernoteDlg.getModel();
    }

    private SendFlag getSendFlag() {
        boolean promt = Settings.getPromtEvernote();
        boolean defined = !("".equals(Settings.getPassword())
                || "".equals(Settings.getLogin()));

        if (!promt && defined) {
            return evernotePosted ? SendFlag.DATA : SendFlag.SEND;
        } else if (!promt && !defined) {
            return evernotePosted ? SendFlag.AUTH_AND_DATA : SendFlag.AUTH;
        } else if (defined) {
            return SendFlag.DATA;
        } else {
            return SendFlag.AUTH_AND_DATA;
        }
    }

    public boolean isTabOptionsChanged() {
        return oStartUpCh != null && Settings.getOptStartUp() != oStartUpCh.isSelected()|| oMinimizeCh != null && Settings.getOptMinimize() != oMinimizeCh.isSelected()
                || oPurgeCb != null && !Settings.getOptPurge().equals(oPurgeCb.getSelectedItem())
                || oStartRecordingCh != null && Settings.getOptStartRecording() != oStartRecordingCh.isSelected()
                || oSendMessageCh != null && Settings.getOptSendMsg() != oSendMessageCh.isSelected()
                || oAlwayOnTopCh != null && Settings.getOptAlwaysOnTop() != oAlwayOnTopCh.isSelected()
                ||  ePromptCh != null &&Settings.getPromtEvernote() != ePromptCh.isSelected();
    }

    protected boolean updateStartup(boolean selected, boolean minimizeSelected) {
        throw new RuntimeException();
    }
    
    protected Boolean[] checkStartup() {
        throw new RuntimeException();
    }

    public boolean onSaveOptionsTab() {
        boolean startUpSelected = oStartUpCh.isSelected();
        boolean minimizeSelected = oMinimizeCh.isSelected();
        boolean startUpSuccess = updateStartup(startUpSelected, minimizeSelected);
        if (startUpSuccess) {
            Settings.setOptStartUp(startUpSelected);
            Settings.setOptMinimize(minimizeSelected);
        } else {
            oStartUpCh.setSelected(!startUpSelected);
        }
        Settings.setOptPurge((String) oPurgeCb.getSelectedItem());
        Settings.setOptStartRecording(oStartRecordingCh.isSelected());
        Settings.setOptSendMsg(oSendMessageCh.isSelected());
        Settings.setOptAlwaysOnTop(oAlwayOnTopCh.isSelected());
        Settings.setPromtEvernote(ePromptCh.isSelected());

        return saveOptionsTab();
    }

    private boolean saveOptionsTab() {
        if (Settings.save()) {
            skypeRecorder.setAlwaysOnTop(Settings.getOptAlwaysOnTop());
            return true;
        }
        JOptionPane.showMessageDialog(contentPane, Constant.MSG_OPTIONS_ERROR, Constant.APP_NAME, JOptionPane.ERROR_MESSAGE);
        return false;
    }

    private void onLoadOptionsTab() {
        if (oPurgeCb.getItemCount() == 0) {
            for (String option : Constant.OPTION_PURGE.keySet()) {
                oPurgeCb.addItem(option);
            }
        }
        oPurgeCb.setSelectedItem(Settings.getOptPurge());
        oStartRecordingCh.setSelected(Settings.getOptStartRecording());
        oSendMessageCh.setSelected(Settings.getOptSendMsg());
        Boolean[] startUpChecks = checkStartup();
        if (startUpChecks == null) {
            startUpChecks = new Boolean[]{false, false};
            oStartUpCh.setEnabled(false);
        }
        Settings.setOptStartUp(startUpChecks[0]);
        Settings.setOptMinimize(startUpChecks[1]);
        oStartUpCh.setSelected(Settings.getOptStartUp());
        oMinimizeCh.setSelected(Settings.getOptMinimize());
        oMinimizeCh.setEnabled(oStartUpCh.isSelected());
        oAlwayOnTopCh.setSelected(Settings.getOptAlwaysOnTop());
        ePromptCh.setSelected(Settings.getPromtEvernote());
    }

    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            StartupLogger.logError("Can't set system look and feel!", e);
        }
        if (AppStartedUtil.isAppInstanceStarted()) {
            JOptionPane.showMessageDialog(null, Constant.MSG_APP_ALREADY_RUNNING, Constant.APP_NAME, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        StartupLogger.logMessage("Operation system is " + System.getProperty("os.name"));
        StartupLogger.logMessage("Operation system version is " + System.getProperty("os.version"));
        StartupLogger.logMessage("Operation system architecture is " + System.getProperty("os.arch"));
        Settings.load();
        if (SystemOS.isWindows()) {
            skypeRecorder = new WinSkypeRecorder(args);
        } else if (SystemOS.isMac()) {
            skypeRecorder = new MacSkypeRecorder(args);
        } else {
            StartupLogger.logMessage("Application can be started only on Mac and Windows!");
            JOptionPane.showMessageDialog(null, Constant.MSG_APP_CANT_START_UNDER_THIS_OS, Constant.APP_NAME, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        new FileCleaner();
    }

    protected boolean readMinimize(String[] args) {
        throw new RuntimeException();
    }

    private class OptionsListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (isTabOptionsChanged()) {
                onSaveOptionsTab();
            }
            postActionPerformed();
        }

        public void postActionPerformed() {
        }
    }

    public enum SendFlag {
        SEND, AUTH, DATA, AUTH_AND_DATA
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane.setEnabled(true);
        contentPane.add(tabbedPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(7, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane.addTab(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("tab.record"), new ImageIcon(getClass().getResource("/com/ralrino/resources/tab-rec.png")), panel1, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("tab.record.tooltip"));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        messageLabel = new JLabel();
        messageLabel.setEnabled(true);
        messageLabel.setText("Initialization...");
        messageLabel.putClientProperty("html.disable", Boolean.TRUE);
        panel2.add(messageLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(270, 40), null));
        retryButton = new JButton();
        retryButton.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.record.retry.tooltip"));
        this.$$$loadButtonText$$$(retryButton, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.record.retry"));
        retryButton.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/retry.png")));
        panel2.add(retryButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, -1), null, new Dimension(100, -1)));
        final Spacer spacer1 = new Spacer();
        panel2.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(10, -1), null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        startButton = new JButton();
        startButton.setHorizontalTextPosition(11);
        startButton.setEnabled(false);
        startButton.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.record.start.tooltip"));
        this.$$$loadButtonText$$$(startButton, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.record.start"));
        startButton.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/btn-start.png")));
        startButton.setHorizontalAlignment(2);
        panel3.add(startButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(130, -1), null, new Dimension(130, -1)));
        playButton = new JButton();
        playButton.setHorizontalTextPosition(11);
        playButton.setEnabled(false);
        playButton.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.play.tooltip"));
        this.$$$loadButtonText$$$(playButton, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.play"));
        playButton.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/play-button.png")));
        playButton.setHorizontalAlignment(2);
        panel3.add(playButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(130, -1), null, new Dimension(130, -1)));
        final Spacer spacer2 = new Spacer();
        panel3.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel1.add(spacer3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(-1, 5), null));
        logoLabel = new JLabel();
        logoLabel.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("image.company.tooltip"));
        logoLabel.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/logo-ralrino-small.png")));
        logoLabel.setText("");
        panel1.add(logoLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer4 = new Spacer();
        panel1.add(spacer4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(-1, 5), null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        stopButton = new JButton();
        stopButton.setEnabled(false);
        stopButton.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.record.stop.tooltip"));
        this.$$$loadButtonText$$$(stopButton, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.record.stop"));
        stopButton.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/btn-stop.png")));
        stopButton.setHorizontalAlignment(2);
        panel4.add(stopButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(130, -1), null, new Dimension(130, -1)));
        sendButton = new JButton();
        sendButton.setEnabled(false);
        sendButton.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.record.send.evernote.tooltip"));
        this.$$$loadButtonText$$$(sendButton, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.record.send.evernote"));
        sendButton.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/btn-en-send.png")));
        sendButton.setHorizontalAlignment(2);
        sendButton.putClientProperty("html.disable", Boolean.FALSE);
        panel4.add(sendButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, -1), null, new Dimension(100, -1)));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel5, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setAlignmentY(0.5f);
        label1.setHorizontalTextPosition(4);
        label1.setAlignmentX(0.0f);
        Font label1Font = label1.getFont();
        label1.setFont(new Font(label1Font.getName(), label1Font.getStyle(), 9));
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("text.record.version"));
        label1.setHorizontalAlignment(11);
        label1.setFocusCycleRoot(true);
        panel5.add(label1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer5 = new Spacer();
        panel5.add(spacer5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setHorizontalTextPosition(2);
        Font label2Font = label2.getFont();
        label2.setFont(new Font(label2Font.getName(), label2Font.getStyle(), 9));
        this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("app.version"));
        label2.setHorizontalAlignment(10);
        panel5.add(label2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new GridLayoutManager(2, 1, new Insets(5, 0, 0, 0), -1, -1, false, false));
        tabbedPane.addTab(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("tab.evernote"), new ImageIcon(getClass().getResource("/com/ralrino/resources/tab-evn.png")), panel6, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("tab.evernote.tooltip"));
        final Spacer spacer6 = new Spacer();
        panel6.add(spacer6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 16), null, null));
        panel6.add(evernotePanel.$$$getRootComponent$$$(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel7 = new JPanel();
        panel7.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabbedPane.addTab(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("tab.options"), new ImageIcon(getClass().getResource("/com/ralrino/resources/tab-opt.png")), panel7, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("tab.options.tooltip"));
        final JPanel panel8 = new JPanel();
        panel8.setLayout(new GridLayoutManager(5, 1, new Insets(0, 10, 0, 0), -1, -1, false, false));
        panel7.add(panel8, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Border border1 = BorderFactory.createEtchedBorder();
        Font panel8Font = panel8.getFont();
        panel8.setBorder(BorderFactory.createTitledBorder(border1, "  System  ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(panel8Font.getName(), Font.BOLD, panel8Font.getSize()), null));
        oStartUpCh = new SCheckBox();
        this.$$$loadButtonText$$$(oStartUpCh, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.start-up"));
        oStartUpCh.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.start-up.tooltip"));
        panel8.add(oStartUpCh, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("combobox.option.purge"));
        panel8.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        oPurgeCb = new JComboBox();
        oPurgeCb.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("combobox.option.purge.tooltip"));
        panel8.add(oPurgeCb, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(170, -1), null, null));
        final Spacer spacer7 = new Spacer();
        panel8.add(spacer7, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        oMinimizeCh = new SCheckBox();
        this.$$$loadButtonText$$$(oMinimizeCh, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.minimize"));
        oMinimizeCh.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.minimize.tooltip"));
        panel8.add(oMinimizeCh, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JPanel panel9 = new JPanel();
        panel9.setLayout(new GridLayoutManager(5, 1, new Insets(0, 10, 0, 0), -1, -1, false, false));
        panel7.add(panel9, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Border border2 = BorderFactory.createEtchedBorder();
        Font panel9Font = panel9.getFont();
        panel9.setBorder(BorderFactory.createTitledBorder(border2, "  Recording  ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(panel9Font.getName(), Font.BOLD, panel9Font.getSize()), null));
        oStartRecordingCh = new SCheckBox();
        this.$$$loadButtonText$$$(oStartRecordingCh, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.record-auto-start"));
        oStartRecordingCh.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.record-auto-start.tooltip"));
        panel9.add(oStartRecordingCh, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        oSendMessageCh = new SCheckBox();
        this.$$$loadButtonText$$$(oSendMessageCh, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.write-message"));
        oSendMessageCh.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.write-message.tooltip"));
        panel9.add(oSendMessageCh, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer8 = new Spacer();
        panel9.add(spacer8, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        oAlwayOnTopCh = new SCheckBox();
        this.$$$loadButtonText$$$(oAlwayOnTopCh, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.always-on-top"));
        oAlwayOnTopCh.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.option.always-on-top.tooltip"));
        panel9.add(oAlwayOnTopCh, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        ePromptCh = new SCheckBox();
        this.$$$loadButtonText$$$(ePromptCh, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.evernote.promt"));
        ePromptCh.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("checkbox.evernote.promt.tooltip"));
        panel9.add(ePromptCh, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer9 = new Spacer();
        panel7.add(spacer9, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }
}
