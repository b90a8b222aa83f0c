package com.ralrino.ui.component;

import com.evernote.edam.type.Notebook;
import com.ralrino.Constant;
import com.ralrino.Settings;
import com.ralrino.SystemOS;
import com.ralrino.evernote.EvernoteProcessor;
import com.ralrino.skype.CallTracker;
import com.ralrino.tools.StartupLogger;
import com.ralrino.ui.SkypeRecorder;
import com.ralrino.ui.model.EvernoteModel;
import com.ralrino.ui.model.NotebookModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class EvernotePanel {
    private JPanel content;
    private JTextField loginField;
    private JButton loadNoteBtn;
    private JTextField titleField;
    private JComboBox notebookCb;
    private JTextPane descriptionField;
    private JPasswordField passwordField;
    private JPanel authPanel;
    private JPanel dataPanel;
    private JScrollPane descriptionScroll;
    private JLabel disconnectLabel;
    private JLabel registrationLabel;
    private JLabel invalidTitleLabel;

    private boolean dirty;
    private boolean skipNotebookCbAction = false;
    private boolean showingAuthError = false;

    private NotebookModel notebookModel;
    private NotebookModel emptyNotebookModel;
    private List<NotebookModel> modelList;

    public EvernotePanel() {
        setupUi();

        emptyNotebookModel = NotebookModel.createEmpty();
        modelList = new ArrayList<NotebookModel>();

        registrationLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onRegistrationClick();
            }
        });
        registrationLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        enableRegistration(false);

        loadNoteBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillNotes(!loadNotes());
                updateDirty(loadNoteBtn);
            }
        });

        disconnectLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (disconnectLabel.isEnabled()) {
                    onDisconnect();
                }
            }
        });
        disconnectLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        loginField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateDirty(loginField);
                onEnableCredentials();
            }
        });

        passwordField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateDirty(passwordField);
                onEnableCredentials();
            }
        });

        notebookCb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                if (!skipNotebookCbAction) {
                    NotebookModel selectedItem = (NotebookModel) notebookCb.getSelectedItem();
                    notebookModel = new NotebookModel(selectedItem.getId(), selectedItem.getTitle());
                    updateDirty(notebookCb);
                }
            }
        });

        titleField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateDirty(titleField);
                validateTitle();
            }
        });

        descriptionField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateDirty(descriptionField);
            }
        });

        final JPopupMenu popup = createDescriptionPopup();

        descriptionField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    popup.setLocation(e.getLocationOnScreen());
                    popup.setVisible(true);
                }
            }
        });

        descriptionScroll.setBorder(titleField.getBorder());
        if (SystemOS.isMac()) {
            int delta = 3;
            int padding = loginField.getBorder().getBorderInsets(loginField).left;
            addInsets(descriptionScroll, new Insets(0, delta, 0, delta));
            addInsets(disconnectLabel, new Insets(0, delta, 0, 0));
            addInsets(registrationLabel, new Insets(0, delta, 0, 0));
            addInsets(loginField, new Insets(0, padding, 0, 0));
            addInsets(registrationLabel, new Insets(0, padding + delta, 0, 0));
        }
    }

    private JPopupMenu createDescriptionPopup() {
        ActionListener menuListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JMenuItem item = (JMenuItem) event.getSource();
                descriptionField.setText(getDescription() + item.getText());
                updateDirty(descriptionField);
            }
        };
        String[] expressions = EvernoteModel.EXPRESSIONS;
        JPopupMenu popupMenu = new JPopupMenu("Choose the expression");
        for (String expression : expressions) {
            JMenuItem menuItem = new JMenuItem(expression);
            menuItem.addActionListener(menuListener);
            popupMenu.add(menuItem);
        }
        popupMenu.setInvoker(descriptionField);
        return popupMenu;
    }

    private void addInsets(Component component, Insets inset) {
        GridBagLayout layout = (GridBagLayout) (component.getParent().getLayout());
        GridBagConstraints gridBagConstraints = layout.getConstraints(component);
        gridBagConstraints.insets.left += inset.left;
        gridBagConstraints.insets.right += inset.right;
        gridBagConstraints.insets.top += inset.top;
        gridBagConstraints.insets.bottom += inset.bottom;
        layout.setConstraints(component, gridBagConstraints);
    }

    private void onRegistrationClick() {
        if (Constant.EVERNOTE_REGISTRATION_SITE != null) {
            try {
                Desktop.getDesktop().browse(Constant.EVERNOTE_REGISTRATION_SITE);
            } catch (IOException e) {
                StartupLogger.logError("Registration click error!", e);
            }
        }
    }

    private void onEnableCredentials() {
        onEnableLoadBtn();
        onEnableDisconnectLabel();
    }

    private void onEnableLoadBtn() {
        boolean enable = !"".equals(getLogin()) && !"".equals(getPassword());
        loadNoteBtn.setEnabled(enable);
        notebookCb.setEnabled(enable);
    }

    private void onEnableDisconnectLabel() {
        boolean enable = !"".equals(getLogin()) && !"".equals(getPassword());
        disconnectLabel.setEnabled(enable);
        if (disconnectLabel.isEnabled()) {
            disconnectLabel.setText(Constant.DISCONNECT_ENABLED_TEXT);
        } else {
            disconnectLabel.setText(Constant.DISCONNECT_DISABLED_TEXT);
        }
    }

    public void addFocusListener(FocusListener l) {
        loginField.addFocusListener(l);
        passwordField.addFocusListener(l);
        titleField.addFocusListener(l);
        notebookCb.addFocusListener(l);
        descriptionField.addFocusListener(l);
    }

    public void setVisible(SkypeRecorder.SendFlag sendFlag) {
        authPanel.setVisible(sendFlag == SkypeRecorder.SendFlag.AUTH || sendFlag == SkypeRecorder.SendFlag.AUTH_AND_DATA);
        dataPanel.setVisible(sendFlag == SkypeRecorder.SendFlag.DATA || sendFlag == SkypeRecorder.SendFlag.AUTH_AND_DATA);
    }

    public void enableRegistration(boolean enable) {
        registrationLabel.setVisible(enable);
    }

    // return true if process was made
    public boolean changeSettings() {
        // The error dialog moves the focus, whose listener would check again behind it.
        if (showingAuthError) {
            return false;
        }
        String login = getLogin();
        String password = getPassword();
        boolean authDirty = isAuthDirty();

        if (authDirty) {
            if (!"".equals(login) && !"".equals(password)) {
                // check authorization info
                try {
                    new EvernoteProcessor(login, password);
                } catch (Exception e) {
                    showingAuthError = true;
                    JOptionPane.showMessageDialog(content, Constant.MSG_EVERNOTE_AUTH_ERROR, Constant.APP_NAME, JOptionPane.ERROR_MESSAGE);
                    showingAuthError = false;
                    return false;
                }
            }

            Settings.setLogin(login);
            Settings.setPassword(password);
        }

        Settings.setEnTitle(titleField.getText());
        Settings.setEnDescription(descriptionField.getText());
        Settings.setEnNotebook((NotebookModel) notebookCb.getSelectedItem());
        setDirty(false);
        return true;
    }

    public void onDisconnect() {
        if (JOptionPane.showConfirmDialog(content, Constant.MSG_SETTINGS_DISCONNECT, Constant.APP_NAME, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            Settings.setLogin("");
            Settings.setPassword("");
            Settings.setEnNotebook(NotebookModel.createEmpty());
            Settings.save();
            load();
        }
    }

    public void load(EvernoteModel evernoteModel, CallTracker callTracker) {
        loginField.setText(Settings.getLogin());
        passwordField.setText(Settings.getPassword());
        titleField.setText(Settings.getEnTitle());
        evernoteModel.setDescription(Settings.getEnDescription());
        descriptionField.setText(callTracker != null ? evernoteModel.formatDescriptionMacro(callTracker) : evernoteModel.getDescription());

        initNotebookCb(Settings.getEnNotebook());

        onEnableCredentials();
        setDirty(false);
        validateTitle();
    }

    public void load(EvernoteModel evernoteModel) {
        load(evernoteModel, null);
    }

    public void load() {
        load(EvernoteModel.loadFromSettings());
    }

    // return true if authorization was successful
    private boolean loadNotes() {
        try {
            List<Notebook> notebooks = EvernoteProcessor.getInstance(getLogin(), getPassword()).getNotebooks();
            modelList.clear();
            for (Notebook notebook : notebooks) {
                modelList.add(new NotebookModel(notebook.getGuid(), notebook.getName()));
            }
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(content, Constant.MSG_EVERNOTE_AUTH_ERROR, Constant.APP_NAME, JOptionPane.ERROR_MESSAGE);
            passwordField.requestFocus();
            return false;
        }
    }

    private void fillNotes(boolean onlyEmpty) {
        skipNotebookCbAction = true;
        notebookCb.removeAllItems();
        if (!onlyEmpty) {
            for (NotebookModel model : modelList) {
                if (emptyNotebookModel.equals(model)) {
                    continue;
                }
                notebookCb.addItem(model);
            }
        }
        notebookCb.addItem(emptyNotebookModel);
        notebookCb.setSelectedItem(notebookModel);
        skipNotebookCbAction = false;
    }

    public void initNotebookCb(NotebookModel notebookModel) {
        this.notebookModel = notebookModel;
        if (!modelList.contains(notebookModel)) {
            modelList.add(notebookModel);
        }
        fillNotes(false);
    }

    private boolean isAuthDirty() {
        return !getLogin().equals(Settings.getLogin()) || !getPassword().equals(Settings.getPassword());
    }

    public boolean isAuthFilled() {
        return !"".equals(getLogin()) && !"".equals(getPassword());
    }

    public void updateDirty(Component source) {
        boolean authDirty = isAuthDirty();
        if (source == loginField || source == passwordField) {
            fillNotes(!notebookCb.isEnabled() || authDirty);
        }
        setDirty(authDirty || !getTitle().equals(Settings.getEnTitle())
                || !getDescription().equals(Settings.getEnDescription())
                || !getNotebookTitle().equals(Settings.getEnNotebook().getTitle()));
        processDirty();
    }

    public void processDirty() {

    }

    private void validateTitle() {
        invalidTitleLabel.setVisible(!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$").matcher(titleField.getText()).matches());
    }

    public EvernoteModel createModel() {
        EvernoteModel model = new EvernoteModel();
        model.setLogin(getLogin());
        model.setPassword(getPassword());
        model.setTitle(getTitle());
        model.setNotebook(getNotebook());
        model.setDescription(getDescription());
        return model;
    }

    public boolean isDirty() {
        return dirty;
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    private String getLogin() {
        return loginField.getText().trim();
    }

    private String getPassword() {
        return new String(passwordField.getPassword()).trim();
    }

    private String getTitle() {
        return titleField.getText().trim();
    }

    private String getDescription() {
        return descriptionField.getText().trim();
    }

    private String getNotebookTitle() {
        NotebookModel notebook = getNotebook();
        return notebook != null ? notebook.getTitle() : "";
    }

    private NotebookModel getNotebook() {
        return (NotebookModel) notebookCb.getSelectedItem();
    }

    /** Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     * @noinspection ALL */
    private void setupUi() {
        content = new JPanel();
        content.setLayout(new BorderLayout(0, 0));
        authPanel = new JPanel();
        authPanel.setLayout(new GridBagLayout());
        content.add(authPanel, BorderLayout.NORTH);
        final JLabel label1 = new JLabel();
        loadLabelText(label1, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("input.evernote.username"));
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 14);
        authPanel.add(label1, gbc);
        loginField = new JTextField();
        loginField.setPreferredSize(new Dimension(180, 22));
        loginField.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("input.evernote.login.tooltip"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        authPanel.add(loginField, gbc);
        passwordField = new JPasswordField();
        passwordField.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("input.evernote.password.tooltip"));
        passwordField.setPreferredSize(new Dimension(170, 22));
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        authPanel.add(passwordField, gbc);
        final JLabel label2 = new JLabel();
        loadLabelText(label2, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("input.evernote.password"));
        label2.setHorizontalAlignment(JLabel.RIGHT);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 10, 0, 10);
        authPanel.add(label2, gbc);
        registrationLabel = new JLabel();
        loadLabelText(registrationLabel, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("text.evernote.registration"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 0, 5, 0);
        authPanel.add(registrationLabel, gbc);
        dataPanel = new JPanel();
        dataPanel.setLayout(new GridBagLayout());
        dataPanel.setEnabled(true);
        content.add(dataPanel, BorderLayout.CENTER);
        final JLabel label3 = new JLabel();
        loadLabelText(label3, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("combobox.evernote.notebook"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        dataPanel.add(label3, gbc);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        dataPanel.add(panel1, gbc);
        loadNoteBtn = new JButton();
        loadButtonText(loadNoteBtn, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.evernote.load"));
        loadNoteBtn.setPreferredSize(new Dimension(64, 25));
        loadNoteBtn.setEnabled(false);
        loadNoteBtn.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.evernote.load.tooltip"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.5;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 10, 0, 0);
        panel1.add(loadNoteBtn, gbc);
        notebookCb = new JComboBox();
        notebookCb.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("combobox.evernote.notebook.tooltip"));
        notebookCb.setEnabled(false);
        notebookCb.setPreferredSize(new Dimension(340, 24));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 5, 0);
        panel1.add(notebookCb, gbc);
        final JLabel label4 = new JLabel();
        loadLabelText(label4, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("input.evernote.title"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        dataPanel.add(label4, gbc);
        titleField = new JTextField();
        titleField.setText("");
        titleField.setPreferredSize(new Dimension(250, 22));
        titleField.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("input.evernote.title.tooltip"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 5, 0);
        dataPanel.add(titleField, gbc);
        descriptionScroll = new JScrollPane();
        descriptionScroll.setMinimumSize(new Dimension(-1, 50));
        descriptionScroll.setPreferredSize(new Dimension(-1, 50));
        descriptionScroll.setVerticalScrollBarPolicy(22);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        dataPanel.add(descriptionScroll, gbc);
        descriptionField = new JTextPane();
        descriptionField.setAutoscrolls(false);
        descriptionField.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("input.evernote.description.tooltip"));
        descriptionScroll.setViewportView(descriptionField);
        final JLabel label5 = new JLabel();
        loadLabelText(label5, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("input.evernote.description"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 10);
        dataPanel.add(label5, gbc);
        disconnectLabel = new JLabel();
        disconnectLabel.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.evernote.logout.tooltip"));
        disconnectLabel.setText("Disconnect");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(1, 0, 1, 0);
        dataPanel.add(disconnectLabel, gbc);
        invalidTitleLabel = new JLabel();
        loadLabelText(invalidTitleLabel, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("text.evernote.invalid-title"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(1, 0, 1, 0);
        dataPanel.add(invalidTitleLabel, gbc);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return content;
    }

    /**
     * Loads a string and parses it for '&' as follows:
     *    - "&&" is interpreted as a single '&'
     *    - "&" followed by a non-'&' is interpreted as a mnemonic
     *
     * @param label The label to set text on.
     * @param s     String containing the ampersands
     * @noinspection ALL */
    private void loadLabelText(final JLabel label, final String s) {
        StringBuffer buf = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i=0; i<s.length(); i++) {
            if (s.charAt(i) == '&') {
                i++;
                if (i == s.length()) {
                    break;
                }
                if (!foundMnemonic && s.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = s.charAt(i);
                    mnemonicIndex = buf.length();
                }
            }
            buf.append(s.charAt(i));
        }
        label.setText(buf.toString());
        if (foundMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    private void loadButtonText(final AbstractButton aButton, final String text) {
        StringBuffer buf = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i=0; i<text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = buf.length();
                }
            }
            buf.append(text.charAt(i));
        }
        aButton.setText(buf.toString());
        if (foundMnemonic) {
            aButton.setMnemonic(mnemonic);
            aButton.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
