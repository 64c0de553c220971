/*
 * Builds the registration form of a wizard and turns its input into a request. createControl lays
 * out order id, name, company, email, terms, country and state fields on a four-column grid,
 * attaching a validator to each field, and then loads saved user data from the preference store.
 * Country changes drive the state area: onCountryChanged shows or hides the state label and combo
 * and refills the state list. fillRequest copies the fields into an RData and adds flag bits,
 * platform details, build id and request time. The getters read the widgets directly, so they work
 * only after createControl.
 */
package com.miremex.ui;

import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.filteredcombo.FilteredCombo;
import com.miremex.engine.Engine;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.RData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class RegistrationPage extends HintWizardPage {

   /**
    * Columns of the main grid; the location area spans all of them.
    */
   private static final int COLUMN_SPAN = 4;
   // Data required for country and state selection boxes
   private static final CountryList COUNTRY_DATA = new CountryList();
   /**
    * The catalogs are static and shared by every page. Combo items come from getCountries() but
    * codes are looked up by the same index in getCountryCodes(), so both must list countries in
    * the same order.
    */
   private static final StateNameCatalog STATE_DATA = new StateNameCatalog();

   // controls
   private Text orderIdText;
   private Text firstNameText;
   private Text lastNameText;
   private Text companyText;
   private Text emailText;
   private Button termsRadio;
   private FilteredCombo countryCombo;
   private FilteredCombo stateCombo;

   /**
    * Selection index seen by the previous onCountryChanged call; it starts at 0, so a first call
    * with index 0 counts as no change.
    */
   private int lastCountryIndex;
   private Label stateLabel;
   // stores grid data of the state control line to hide /show it
   private List<GridData> gridDataList;
   private FormLayoutBuilder widgetFactory;

   /**
    * gridDataList and widgetFactory must exist before createControl, which fills the list and
    * builds fields through the factory.
    */
   protected RegistrationPage(String pageName, String title, ImageDescriptor titleImage) {
      super(pageName, title, titleImage);
      this.setDescription(DatabaseLabels.registrationPageDescription);
      this.gridDataList = new ArrayList<>();
      this.widgetFactory = new FormLayoutBuilder(this);
   }

   /**
    * Each click opens a new ProxySettingsDialog on this page's shell.
    */
   private SelectionAdapter createLinkListener() {
      return new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            ProxySettingsDialog proxySettingsDialog = new ProxySettingsDialog(getShell());
            proxySettingsDialog.open();
         }
      };
   }

   private void createLocationControls(Composite parent) {
      // An eight-column sub-grid spanning the whole main row holds country and state side by side.
      Composite stateArea = UiUtils.createGridComposite(parent, 8, false);
      GridData layoutData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
      layoutData.horizontalSpan = COLUMN_SPAN;
      stateArea.setLayoutData(layoutData);
      // This new GridLayout replaces the layout set by UiUtils, again with eight columns.
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 8;
      stateArea.setLayout(gridLayout);
      // Country widgets
      FormLayoutBuilder.createLabel(stateArea, DatabaseLabels.countryLabel, -5, 0);

      // Country selection is required; this combo gets no layout-data list, so onCountryChanged
      // never excludes it.
      countryCombo = widgetFactory.addFilteredCombo(stateArea,
            6, 3, 250, false, null,
            Validators.requiredSelectionValidator(DatabaseLabels.countryNotSelected));
      countryCombo.setItems(COUNTRY_DATA.getCountries());
      // Preselects the default country, so the page opens with a country chosen.
      countryCombo.select(this.COUNTRY_DATA.indexOfCode(this.COUNTRY_DATA.getDefaultCountry()));
      countryCombo.addSelectionListener(new SelectionListener() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            onCountryChanged();
         }

         @Override
         public void widgetDefaultSelected(SelectionEvent e) {
            // not interested in double click
         }
      });
      // State widgets
      stateLabel = UiUtils.createLabel(stateArea,DatabaseLabels.stateLabel);
      // The label's GridData goes into gridDataList so onCountryChanged can exclude it from
      // layout; the label starts hidden.
      GridData gridData = (GridData) stateLabel.getLayoutData();
      stateLabel.setVisible(false);
      gridDataList.add(gridData);
      // Unlike the country combo, the state combo is given gridDataList, the list onCountryChanged
      // walks to set exclude.
      stateCombo = widgetFactory.addFilteredCombo(stateArea,
            10, 3, 172, true, gridDataList,
            Validators.requiredSelectionValidator(DatabaseLabels.stateNotSelected));
   }

   @Override
   public void createControl(Composite parent) {
      // Each field row is a label in the first column and a control spanning the other three.
      Composite body = UiUtils.createGridComposite(parent, COLUMN_SPAN, false);
      //Order Id
      FormLayoutBuilder.createLabel(body, DatabaseLabels.orderIdLabel);
      // With 0 as the limit, the order id check returns true for any non-blank text.
      orderIdText = widgetFactory.addTextField(
            body, 3, Validators.maxLengthValidator(DatabaseLabels.orderIdMissing, 0));
      widgetFactory.addSpacer(body);
      // User data
      FormLayoutBuilder.createLabel(body, DatabaseLabels.firstNameLabel);
      // A limit of 1 makes the check return true only for more than one non-blank character after
      // trimming, so "Al" gives true and "A" false.
      firstNameText = widgetFactory.addTextField(
            body, 3, Validators.maxLengthValidator(DatabaseLabels.firstNameInvalid, 1));
      FormLayoutBuilder.createLabel(body, DatabaseLabels.lastNameLabel);
      lastNameText = widgetFactory.addTextField(
            body, 3, Validators.maxLengthValidator(DatabaseLabels.lastNameInvalid, 1));
      FormLayoutBuilder.createLabel(body, DatabaseLabels.companyLabel);
      companyText = widgetFactory.addTextField(
            body, 3, Validators.maxLengthValidator(DatabaseLabels.companyInvalid, 1));
      widgetFactory.addSpacer(body);
      // Email is required
      FormLayoutBuilder.createLabel(body, DatabaseLabels.emailLabel);
      emailText = widgetFactory.addTextField(
            body, 3, Validators.emailValidator(DatabaseLabels.emailInvalid));
      //TERMS
      FormLayoutBuilder.createWideLabel(body, DatabaseLabels.termsText);
      // The empty label fills the first column, so the check box lines up with the fields.
      FormLayoutBuilder.createLabel(body, ""); // spacer
      termsRadio = widgetFactory.addCheckbox(
            body, DatabaseLabels.acceptTermsLabel);
      // State area
      createLocationControls(body);
      widgetFactory.addSpacer(body);
      // Proxy
      FormLayoutBuilder.createWideLabel(body, DatabaseLabels.proxyHint);
      widgetFactory.addButton(
            body, DatabaseLabels.proxySettingsButton, createLinkListener());

      // loadPreferences needs every field created above, both combos included.
      setControl(body);
      // Load default values for user data from
      // miremex preferences
      loadPreferences();
   }

   private void onCountryChanged() {
      // Compared before lastCountryIndex is overwritten; only a real change refills the state
      // items.
      boolean countryChanged = lastCountryIndex != countryCombo.getSelectionIndex();
      String countryCode = COUNTRY_DATA.getCountryCodes().get(countryCombo.getSelectionIndex());
      lastCountryIndex = countryCombo.getSelectionIndex();
      // An empty code returns after lastCountryIndex is already updated, so the state area keeps
      // its previous look.
      if (StringUtilities.isEmpty(countryCode)) return;

      // A country with states sets exclude=false on every collected GridData, shows the label and
      // enables the combo; a country without states sets exclude=true, so those cells take no
      // space.
      List<String> stateNames = STATE_DATA.getStates(countryCode);
      // showing and hiding state part of the UI
      gridDataList.stream().forEach(gridData -> gridData.exclude = stateNames.isEmpty());
      // Changing exclude has no effect until layout runs again, so the shared parent is packed.
      stateCombo.getCombo().getParent().pack(true);
      stateLabel.setVisible(!stateNames.isEmpty());
      stateCombo.getCombo().setEnabled(!stateNames.isEmpty());
      // When the index is unchanged, visibility is refreshed but the existing items and selection
      // are kept.
      if (!countryChanged) return;
      stateCombo.setItems(stateNames);
   }

   /**
    * Fills the fields again with the user data saved in the preferences, before the page is shown.
    */
   public void prepare() {
      loadPreferences();
   }

   /**
    * Fills name, company and email from the preference store, then syncs the state area with the
    * current country before the saved state is restored.
    */
   private void loadPreferences() {
      IPreferenceStore store = MireMexPreferences.getPreferenceStore();
      firstNameText.setText(store.getString("MireMex.UserFirstName"));
      lastNameText.setText(store.getString("MireMex.UserLastName"));
      companyText.setText(store.getString("MireMex.UserCompanyName"));
      emailText.setText(store.getString("MireMex.UserEmail"));
      onCountryChanged();
      String countryCode = COUNTRY_DATA.getCountryCodes().get(countryCombo.getSelectionIndex());
      // The saved state is looked up in the list that onCountryChanged passes to setItems, so its
      // position is the combo index; a result of -1 leaves the combo as it is.
      int index = STATE_DATA.getStates(countryCode).indexOf(store.getString("MireMex.UserState"));
      if (index != -1){
         stateCombo.select(index);
      }
   }

   public final void fillRequest(RData rd) {
      rd.setOrderId(this.orderIdText.getText());
      rd.setFirstName(this.firstNameText.getText());
      rd.setLastName(this.lastNameText.getText());
      rd.setCompanyName(this.companyText.getText());
      rd.setEmail(this.emailText.getText());
      rd.setDepartmentName("");
      rd.setMiddleName("");
      long modification = 0;
      // Each known edition value sets one flag bit; any other value throws IllegalStateException,
      // leaving rd with only the text fields and the two empty names set.
      switch (LicenseManager.getEdition()) {
         case 74:
            modification = modification | 4;
            break;
         case 1232:
            modification = modification | 32768;
            break;
         default:
            throw new IllegalStateException("Invalid product type");
      }
      try {
         Properties properties = new Properties();
         // Reads the properties resource named after Engine, next to that class. A missing
         // resource or a read error goes to the catch, which logs it and keeps the bits set so
         // far.
         properties.load(Engine.class.getResourceAsStream(Engine.class.getSimpleName() + ".properties"));
         // The key comes from StringDecoder over the long array; if the property is absent, no bit
         // is added.
         String enginePlugins = properties.getProperty(
                 new StringDecoder(new long[]{
                         5833078618645879839L,
                         -961487103779088397L,
                         5502778079443315041L
                 }).toString());
         if (null != enginePlugins) {
            // Splitting on '|' with the surrounding whitespace removed turns "x | y|z" into x, y
            // and z; any entry equal to the second StringDecoder string sets 0x4000.
            String[] strings = enginePlugins.split("\\s*\\|\\s*");
            for (String readPlugin : strings) {
               if (new StringDecoder(new long[]{
                       5175892041441205907L, -7210737805819109691L}).toString()
                       .equals(readPlugin)) {
                  modification |= 0x4000L;
               }
            }
         }
      } catch (Exception e) {
         ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
      }
      rd.setModification(modification);
      // Name, architecture and version joined by ", ".
      rd.setOs(System.getProperty("os.name") + ", " + System.getProperty("os.arch") + ", " + System.getProperty("os.version"));
      rd.setBuildId(MireMexApplication.getBundleVersion());
      // Milliseconds since the epoch.
      rd.setRequestDate(new Date().getTime());

   }

   @Override
   public boolean canFlipToNextPage() {
      // Next depends only on isPageComplete().
      return isPageComplete();
   }

   public String getFirstName() {
      return this.firstNameText.getText();
   }

   public String getLastName() {
      return this.lastNameText.getText();
   }

   public String getCompanyName() {
      return this.companyText.getText();

   }

   public String getEmail() {
      return this.emailText.getText();
   }

   @Override
   public void setVisible(boolean visible) {
      // Each time the page is shown, focus moves to the order id field; any Throwable is printed
      // instead of thrown, so showing the page goes on.
      super.setVisible(visible);
      if (visible) {
         try {
            this.orderIdText.setFocus();
         } catch (Throwable th) {
            th.printStackTrace();
         }
      }
   }

   public boolean isTermsAccepted(){
      return termsRadio.getSelection();
   }

   public String getCountry(){
      // Maps the combo's selection index to a code through the parallel code list.
      return COUNTRY_DATA.getCountryCodes().get(countryCombo.getSelectionIndex());
   }
   public String getState(){
      // Returns the combo's text after the catalog's resolveAlias, not the selected index.
      return STATE_DATA.resolveAlias(stateCombo.getText()) ;
   }

}
