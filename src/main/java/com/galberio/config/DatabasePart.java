/*
 * Provides the property part that edits the JDBC connection settings for import: driver, URL,
 * user, password and VM args, all kept in the inherited properties map. The driver box is
 * editable, and picking another driver rewrites the protocol in front of the URL's double slash.
 * Both store and getConnectionProperties copy the map into the JDBCConnectionProperties object,
 * and store also sets that object on the project.
 */
package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.commons.ui.properties.ChoiceOption;
import com.galberio.commons.ui.properties.Option;
import com.galberio.commons.ui.properties.StringOption;
import com.galberio.core.Project;
import com.galberio.jdbcimporter.JDBCConnectionProperties;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class DatabasePart extends AbstractProjectPart<JDBCConnectionProperties> {
    private static Logger log = Logger.getLogger(DatabasePart.class);
    
    /**
     * The order matters, because the driver listener maps a combo selection index straight into
     * this array.
     */
    private static final String [] DRIVERS = {
        "org.postgresql.Driver",
        "com.mysql.jdbc.Driver",
        "org.hsqldb.jdbcDriver",
        "org.apache.derby.jdbc.ClientDriver"
    };

    private static final HashMap<String,String> URL_FORMATS = new HashMap<String,String>();
    static {
        URL_FORMATS.put(DRIVERS[0], "jdbc:postgresql://$SERVER$:$PORT$/$DATABASE$");
        URL_FORMATS.put(DRIVERS[1], "jdbc:mysql://$SERVER$:$PORT$/$DATABASE$");
        URL_FORMATS.put(DRIVERS[2], "jdbc:hsqldb:hsql://$SERVER$/$DATABASE$");
        URL_FORMATS.put(DRIVERS[3], "jdbc:derby://$SERVER$[:$PORT$]/$DATABASE$");
    }

    public DatabasePart(Composite pg, boolean createGroups, Project project) {
        // With no project, jdbcData is null, and the other constructor starts from empty
        // connection properties.
        this(pg,createGroups,project != null ? project.getJDBCData() : null);
    }
    
    public DatabasePart(Composite pg, boolean createGroups, JDBCConnectionProperties jdbcData) {
        super(pg, createGroups, "JDBC Connection for Import", jdbcData != null ? jdbcData : new JDBCConnectionProperties());
        final ChoiceOption driverChoice = new ChoiceOption("driver", "Driver", DRIVERS, properties);
        driverChoice.setEditable(true);
        add(driverChoice);
        final StringOption urlField = new StringOption("url", "URL", properties);
        add(urlField);
        add(new StringOption("user", "User", properties));
        StringOption password = new StringOption("password", "Password", properties);
        password.setPassword(true);
        add(password);
        StringOption vmargs = new StringOption("vmargs", "VM args", properties);
        add(vmargs);
        
        // Rewrites the protocol part of the URL when another driver is selected
        SelectionListener driverListener = new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                Combo combo = (Combo)e.getSource();
                int index = combo.getSelectionIndex();
                // The index counts the combo items, which follow DRIVERS order; a typed driver has
                // none.
                String selection = index>=0 ? DRIVERS[index] : combo.getText(); 
                String urlPart = null;
                if (selection.startsWith("org.postgresql")) urlPart = "jdbc:postgresql"; 
                else if (selection.startsWith("com.mysql")) urlPart = "jdbc:mysql"; 
                else if (selection.startsWith("org.hsqldb")) urlPart = "jdbc:hsqldb:hsql"; 
                else if (selection.startsWith("org.apache.derby")) urlPart = "jdbc:derby";
                // A driver name with none of these prefixes leaves the URL untouched.
                if (urlPart!=null) {
                    String url = urlField.getText();
                    int split = url.indexOf("//");
                    if (split>=0) {
                        url = urlPart + ":" + url.substring(split);
                        urlField.setText(url);
                    }
                }
            }};
        driverChoice.setSelectionListener(driverListener);
    }

    /**
     * Stores the connection properties into the project.
     */
    @Override
    public void store(Object where) {
        
        Project project = (Project) where;
        super.store(where); // hmm, data still has old properties...
        // Copies the edited map into data before data is handed to the project.
        data.setOptions(properties);
        log.info("store " + data);
        project.setJDBCData(data);
    }

    /** 
     * Return the connection properties as of now (stores gui to properties)
     */
    public JDBCConnectionProperties getConnectionProperties() {
        // Pulls the widgets' current values into the map first, so the result reflects edits not
        // yet saved.
        storeValues();
        data.setOptions(properties);
        return data;
    }
}
