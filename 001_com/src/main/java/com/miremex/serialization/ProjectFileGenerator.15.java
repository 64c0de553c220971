package com.miremex.serialization;

// Holds the fixed text fragments used when writing project XML sections, plus the constructor,
// the factory method and the accepts check.
public class ProjectFileGenerator extends GeneratorBase {
  /**
   * Only create() sets this, and only for the span of one constructor call. Everywhere else it is
   * null, so a plain new ProjectFileGenerator() falls back to the system line separator.
   */
  protected static String nl;
  // The static separator is set only while the instance is built, so that NL picks it up.
  public static synchronized ProjectFileGenerator create(String lineSeparator) {
    nl = lineSeparator;
    ProjectFileGenerator result = new ProjectFileGenerator();
    // Resetting nl to null keeps a later direct constructor call from inheriting this caller's
    // separator.
    nl = null;
    return result;
  }

  /**
   * Field initializers run in textual order, so NL must stay declared above every TEXT_ field that
   * concatenates it. NL is fixed per instance; changing nl afterwards has no effect on an existing
   * generator.
   */
  public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
  /**
   * Each fragment is built once per instance from that instance's NL. With a separator of "\n",
   * TEXT_2828 becomes "</HighPercent>\n\t\t\t\t\t<Title>". Leading NL and tab counts set the
   * indentation of the written XML, so editing them changes the output file text.
   */
  protected final String TEXT_2826 = "</CalculatePercentiles>" + NL + "\t\t\t\t\t<LowPercent>";
  protected final String TEXT_2827 = "</LowPercent>" + NL + "\t\t\t\t\t<HighPercent>";
  protected final String TEXT_2828 = "</HighPercent>" + NL + "\t\t\t\t\t<Title>";
  protected final String TEXT_2829 = "</Title>" + NL + "\t\t\t\t</HistogramData>";
  protected final String TEXT_2830 = NL + "    \t\t\t<Histogram2DData>";
  protected final String TEXT_2831 = NL + "\t\t\t\t\t<HorizontalIntervals>";
  protected final String TEXT_2832 = "</HorizontalIntervals>" + NL + "\t\t\t\t\t<VerticalIntervals>";
  protected final String TEXT_2833 = "</VerticalIntervals>";
  protected final String TEXT_2834 = NL + "\t\t\t\t\t<VerticalRangeFromExpression>";
  protected final String TEXT_2835 = "</VerticalRangeFromExpression>";
  protected final String TEXT_2836 = NL + "\t\t\t\t\t<VerticalRangeToExpression>";
  protected final String TEXT_2837 = "</VerticalRangeToExpression>";
  protected final String TEXT_2838 = NL + "\t\t\t\t\t<HorizontalRangeFromExpression>";
  protected final String TEXT_2839 = "</HorizontalRangeFromExpression>";
  protected final String TEXT_2840 = NL + "\t\t\t\t\t<HorizontalRangeToExpression>";
  protected final String TEXT_2841 = "</HorizontalRangeToExpression>";
  protected final String TEXT_2842 = NL + "\t\t\t\t\t<Envelope>";
  protected final String TEXT_2843 = "</Envelope>";
  protected final String TEXT_2844 = NL + "\t\t\t\t</Histogram2DData>";
  protected final String TEXT_2845 = NL + "\t\t\t</AnalysisData>";
  protected final String TEXT_2846 = NL;
  protected final String TEXT_2847 = NL + "\t\t\t<Parameters>";
  protected final String TEXT_2848 = "\t\t\t";
  protected final String TEXT_2849 = NL + "\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t<ParameterName>";
  protected final String TEXT_2850 = "</ParameterName>";
  protected final String TEXT_2851 = NL + "\t\t\t\t\t<Properties>";
  protected final String TEXT_2852 = NL + "\t\t\t\t\t\t<Property>" + NL + "\t\t\t\t\t\t\t<Key>";
  protected final String TEXT_2853 = "</Key>" + NL + "\t\t\t\t\t\t\t<Value>";
  protected final String TEXT_2854 = "</Value>" + NL + "\t\t\t\t\t\t</Property>";
  protected final String TEXT_2855 = NL + "\t\t\t\t\t</Properties>";
  protected final String TEXT_2856 = NL + "\t\t\t\t</Parameter>";
  protected final String TEXT_2857 = NL + "\t\t\t</Parameters>";
  protected final String TEXT_2858 = "\t\t\t";
  protected final String TEXT_2859 = NL + "\t\t\t<PresentationProperties>" + NL + "\t\t\t\t<EnableZoomAndPanning>";
  protected final String TEXT_2860 = "</EnableZoomAndPanning>" + NL + "\t\t\t\t<EnableDeveloperPanel>";
  protected final String TEXT_2861 = "</EnableDeveloperPanel>" + NL + "\t\t\t\t<ShowDeveloperPanelOnStart>";
  protected final String TEXT_2862 = "</ShowDeveloperPanelOnStart>" + NL + "\t\t\t\t<Title>";
  /**
   * The tab before NL after a closing tag is emitted as written. Removing it changes the produced
   * file even though the XML structure is the same.
   */
  protected final String TEXT_2863 = "</Title>\t" + NL + "\t\t\t</PresentationProperties>";
  protected final String TEXT_2864 = NL + "\t\t\t<ModelTimeProperties>" + NL + "\t\t\t\t<StopOption>";
  protected final String TEXT_2865 = "</StopOption>" + NL + "\t\t\t\t<InitialDate>";
  protected final String TEXT_2866 = "</InitialDate>\t" + NL + "\t\t\t\t<InitialTime>";
  protected final String TEXT_2867 = "</InitialTime>\t" + NL + "\t\t\t\t<FinalDate>";
  protected final String TEXT_2868 = "</FinalDate>\t" + NL + "\t\t\t\t<FinalTime>";
  /**
   * This fragment closes both the time block and the enclosing CompareRunsExperiment element, so
   * nothing may be written between it and the next experiment.
   */
  protected final String TEXT_2869 = "</FinalTime>\t" + NL + "\t\t\t</ModelTimeProperties>" + NL + "\t\t</CompareRunsExperiment>";
  /**
   * The start tag is left open here so that the optional ActiveObjectClassId attribute can follow.
   * TEXT_2873 closes it.
   */
  protected final String TEXT_2870 = NL + "\t\t<!--   =========  Reinforcemenet Learning Experiment   ========  -->" + NL + "\t\t<ReinforcementLearningExperiment";
  /**
   * The id value is written between this fragment and TEXT_2872, which supplies the closing quote.
   */
  protected final String TEXT_2871 = " ActiveObjectClassId=\"";
  protected final String TEXT_2872 = "\"";
  protected final String TEXT_2873 = ">";
  protected final String TEXT_2874 = NL + "\t\t\t<MaximumMemory>";
  protected final String TEXT_2875 = "</MaximumMemory>";
  protected final String TEXT_2876 = NL + "\t\t\t<Import>";
  protected final String TEXT_2877 = "</Import>";
  protected final String TEXT_2878 = NL + "\t\t\t<AdditionalClassCode>";
  protected final String TEXT_2879 = "</AdditionalClassCode>";
  protected final String TEXT_2880 = NL + "\t\t\t<RandomNumberGenerationType>";
  protected final String TEXT_2881 = "</RandomNumberGenerationType>" + NL + "\t\t\t<CustomGeneratorCode>";
  protected final String TEXT_2882 = "</CustomGeneratorCode>" + NL + "\t\t\t<SeedValue>";
  protected final String TEXT_2883 = "</SeedValue>";
  /**
   * This time block mirrors TEXT_2864 to TEXT_2869, but TEXT_2889 closes only ModelTimeProperties.
   * The experiment element stays open for the fields that follow.
   */
  protected final String TEXT_2884 = NL + "\t\t\t<ModelTimeProperties>" + NL + "\t\t\t\t<StopOption>";
  protected final String TEXT_2885 = "</StopOption>" + NL + "\t\t\t\t<InitialDate>";
  protected final String TEXT_2886 = "</InitialDate>\t" + NL + "\t\t\t\t<InitialTime>";
  protected final String TEXT_2887 = "</InitialTime>\t" + NL + "\t\t\t\t<FinalDate>";
  protected final String TEXT_2888 = "</FinalDate>\t" + NL + "\t\t\t\t<FinalTime>";
  protected final String TEXT_2889 = "</FinalTime>\t" + NL + "\t\t\t</ModelTimeProperties>";
  protected final String TEXT_2890 = NL + "\t\t\t<ObservationField>" + NL + "\t\t\t\t<Name>";
  protected final String TEXT_2891 = "</Name>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2892 = "</Type>" + NL + "\t\t\t</ObservationField>";
  protected final String TEXT_2893 = NL + "\t\t\t<ObservationCode>";
  protected final String TEXT_2894 = "</ObservationCode>";
  protected final String TEXT_2895 = NL + "\t\t\t<StopCondition>";
  protected final String TEXT_2896 = "</StopCondition>";
  protected final String TEXT_2897 = NL + "\t\t\t<ActionField>" + NL + "\t\t\t\t<Name>";
  protected final String TEXT_2898 = "</Name>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2899 = "</Type>" + NL + "\t\t\t</ActionField>";
  protected final String TEXT_2900 = NL + "\t\t\t<ActionCode>";
  protected final String TEXT_2901 = "</ActionCode>";
  protected final String TEXT_2902 = NL + "\t\t\t<ConfigurationField>" + NL + "\t\t\t\t<Name>";
  protected final String TEXT_2903 = "</Name>" + NL + "\t\t\t\t<Type>";
  protected final String TEXT_2904 = "</Type>" + NL + "\t\t\t</ConfigurationField>";
  protected final String TEXT_2905 = NL + "\t\t\t<ConfigurationCode>";
  protected final String TEXT_2906 = "</ConfigurationCode>";
  protected final String TEXT_2907 = NL + "\t\t</ReinforcementLearningExperiment>";
  protected final String TEXT_2908 = NL + "\t\t<!--   =========  Custom Experiment   ========  -->" + NL + "\t\t<CustomExperiment>";
  protected final String TEXT_2909 = NL + "\t\t\t<MaximumMemory>";
  protected final String TEXT_2910 = "</MaximumMemory>";
  protected final String TEXT_2911 = NL + "\t\t\t<CommandLineArguments>";
  protected final String TEXT_2912 = "</CommandLineArguments>";
  protected final String TEXT_2913 = NL + "\t\t\t<VmArgs>";
  protected final String TEXT_2914 = "</VmArgs>";
  protected final String TEXT_2915 = NL + "\t\t\t<Import>";
  protected final String TEXT_2916 = "</Import>";
  protected final String TEXT_2917 = NL + "\t\t\t<Code>";
  protected final String TEXT_2918 = "</Code>";
  protected final String TEXT_2919 = NL + "\t\t\t<AdditionalClassCode>";
  protected final String TEXT_2920 = "</AdditionalClassCode>";
  protected final String TEXT_2921 = NL + "\t\t</CustomExperiment>";
  protected final String TEXT_2922 = NL + "\t</Experiments>";
  protected final String TEXT_2923 = NL + "\t<JavaClasses>";
  protected final String TEXT_2924 = NL + "\t\t<!--   =========   Java Class   ========  -->" + NL + "\t\t<JavaClass>";
  protected final String TEXT_2925 = NL + "\t\t\t<Text>";
  protected final String TEXT_2926 = "</Text>";
  protected final String TEXT_2927 = NL + "\t\t</JavaClass>";
  protected final String TEXT_2928 = NL + "\t</JavaClasses>";
  protected final String TEXT_2929 = NL + "\t<Libraries>";
  protected final String TEXT_2930 = NL + "\t\t<!--   =========   Library   ========  -->" + NL + "\t\t<Library>";
  protected final String TEXT_2931 = NL + "\t\t\t<AOCEntry>" + NL + "\t\t\t\t<ActiveObjectClassId>";
  protected final String TEXT_2932 = "</ActiveObjectClassId>";
  /**
   * Opening and closing tags here both start with NL, so the reference content goes on its own
   * lines between them rather than inline.
   */
  protected final String TEXT_2933 = NL + "\t\t\t\t<Icon16ResourceReference>";
  protected final String TEXT_2934 = NL + "\t\t\t\t</Icon16ResourceReference>";
  protected final String TEXT_2935 = NL + "\t\t\t\t<Icon32ResourceReference>";
  protected final String TEXT_2936 = NL + "\t\t\t\t</Icon32ResourceReference>";
  protected final String TEXT_2937 = NL + "\t\t\t</AOCEntry>";
  protected final String TEXT_2938 = NL + "\t\t\t<JavaClassId>";
  protected final String TEXT_2939 = "</JavaClassId>";
  protected final String TEXT_2940 = NL;
  protected final String TEXT_2941 = NL + "\t\t\t<IconResourceReference>";
  protected final String TEXT_2942 = NL + "\t\t\t</IconResourceReference>";
  protected final String TEXT_2943 = NL + "\t\t\t<VersionMajor>";
  protected final String TEXT_2944 = "</VersionMajor>" + NL + "\t\t\t<VersionMinor>";
  protected final String TEXT_2945 = "</VersionMinor>" + NL + "\t\t\t<VersionBuild>";
  protected final String TEXT_2946 = "</VersionBuild>" + NL + "\t\t\t<Provider>";
  protected final String TEXT_2947 = "</Provider>";
  /**
   * The trailing space lets TEXT_2949 follow directly as an attribute. TEXT_2951 then closes the
   * start tag.
   */
  protected final String TEXT_2948 = NL + "\t\t\t<LibraryPolicy ";
  protected final String TEXT_2949 = "Edition=\"";
  protected final String TEXT_2950 = "\"";
  protected final String TEXT_2951 = ">";
  protected final String TEXT_2952 = NL + "\t\t\t\t<Restriction>" + NL + "\t\t\t\t\t<Regex>";
  protected final String TEXT_2953 = "</Regex>" + NL + "\t\t\t\t\t<MaxCount>";
  /**
   * The trailing tabs after </Restriction> are part of the emitted text.
   */
  protected final String TEXT_2954 = "</MaxCount>" + NL + "\t\t\t\t</Restriction>\t\t\t";
  protected final String TEXT_2955 = NL + "\t\t\t</LibraryPolicy>";
  protected final String TEXT_2956 = "    ";
  protected final String TEXT_2957 = NL + "\t\t\t<Palette>";
  protected final String TEXT_2958 = NL + "\t\t\t\t<Category>" + NL + "\t\t\t\t\t<Id>";
  protected final String TEXT_2959 = "</Id>";
  protected final String TEXT_2960 = NL + "\t\t\t\t\t<Element>";
  protected final String TEXT_2961 = "</Element>";
  /**
   * The leading space before NL is emitted as written, leaving trailing whitespace on the
   * preceding line.
   */
  protected final String TEXT_2962 = " " + NL + "\t\t\t\t\t<ActiveObjectClass>";
  protected final String TEXT_2963 = "</ActiveObjectClass>";
  protected final String TEXT_2964 = NL + "\t\t\t\t\t<LibraryElement>";
  protected final String TEXT_2965 = "</LibraryElement>";
  protected final String TEXT_2966 = NL + "\t\t\t\t</Category>";
  protected final String TEXT_2967 = NL + "\t";
  protected final String TEXT_2968 = NL + "\t\t\t\t<ExtraElements>";
  protected final String TEXT_2969 = NL + "\t\t\t\t\t<AfterBlock>" + NL + "\t\t\t\t\t\t<Name>";
  protected final String TEXT_2970 = "</Name>";
  protected final String TEXT_2971 = NL + "\t\t\t\t\t\t<Element>";
  protected final String TEXT_2972 = "</Element>";
  protected final String TEXT_2973 = NL + "\t\t\t\t\t</AfterBlock>";
  protected final String TEXT_2974 = NL + "\t\t\t\t</ExtraElements>";
  /**
   * The tabs come before NL here, so they end the previous line rather than indenting </Palette>.
   */
  protected final String TEXT_2975 = "\t\t\t" + NL + "\t\t\t</Palette>";
  protected final String TEXT_2976 = NL + "\t\t</Library>";
  protected final String TEXT_2977 = NL + "\t</Libraries>";
  protected final String TEXT_2978 = NL + "\t<ModelResources>";
  protected final String TEXT_2979 = NL + "\t\t<Resource>" + NL + "\t\t\t<Path>";
  protected final String TEXT_2980 = "</Path>" + NL + "\t\t\t<ReferencedFromUserCode>";
  protected final String TEXT_2981 = "</ReferencedFromUserCode>" + NL + "\t\t</Resource>";
  protected final String TEXT_2982 = NL + "\t</ModelResources>";
  protected final String TEXT_2983 = NL + "    <RequiredLibraryReference>" + NL + "\t\t<LibraryName>";
  protected final String TEXT_2984 = "</LibraryName>" + NL + "\t\t<VersionMajor>";
  protected final String TEXT_2985 = "</VersionMajor>" + NL + "\t\t<VersionMinor>";
  protected final String TEXT_2986 = "</VersionMinor>" + NL + "\t\t<VersionBuild>";
  protected final String TEXT_2987 = "</VersionBuild>" + NL + "    </RequiredLibraryReference>";
  protected final String TEXT_2988 = NL + "\t<ClassPathEntry>";
  protected final String TEXT_2989 = NL + "\t\t<ResourceReference>";
  protected final String TEXT_2990 = NL + "\t\t</ResourceReference>";
  protected final String TEXT_2991 = NL + "\t\t<Imported>";
  protected final String TEXT_2992 = "</Imported>" + NL + "\t\t<Folder>";
  protected final String TEXT_2993 = "</Folder>" + NL + "\t</ClassPathEntry>";
  protected final String TEXT_2994 = NL + "\t<CloudModelUuid>";
  protected final String TEXT_2995 = "</CloudModelUuid>";
  /**
   * This closes both the Model element and the MireMexWorkspace root. It must be the last
   * fragment written.
   */
  protected final String TEXT_2996 = NL + "</Model>" + NL + "</MireMexWorkspace>";

  public ProjectFileGenerator() {
    // Every instance, including those built by create(), gets ALP set to true.
    ALP = true;
  }

  /**
   * This delegates entirely to the inherited isAccepted check, with no edition filtering of its
   * own.
   */
  @Override boolean accepts(String edition) {
    return
      isAccepted(edition);
  }

}
