package com.miremex.serialization;

// Constant string fields used when writing project XML: variable, function, table function,
// custom distribution and schedule markup.
public class ProjectFileGenerator extends com.miremex.serialization.GeneratorBase
{

    /**
     * Falls back to the platform line separator when nl is null. Every later constant that uses NL
     * must be declared below this line, because instance fields are initialized in declaration
     * order.
     */
    public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
    /**
     * This fragment starts in the middle of a Properties tag. The value goes between this constant
     * and the next, so the constant opens and closes the attribute's quotes around it.
     */
    protected final String TEXT_1785 = "\" StaticVariable=\"";
    protected final String TEXT_1786 = "\">" + NL + "\t\t\t\t\t\t<Type>";
    /**
     * The spaces after the closing tag are part of the emitted text. Changing them changes the
     * bytes of every saved file.
     */
    protected final String TEXT_1787 = "</Type>        ";
    /**
     * Indentation depth is encoded in the literal tabs. Properties sits at five tabs and its child
     * elements at six, so new constants must match or the nesting looks wrong.
     */
    protected final String TEXT_1788 = NL + "\t\t\t\t\t</Properties>";
    protected final String TEXT_1789 = NL + "\t\t\t\t\t<Properties External=\"";
    protected final String TEXT_1790 = "\" Constant=\"";
    protected final String TEXT_1791 = "\" Array=\"";
    protected final String TEXT_1792 = "\" Flow=\"";
    protected final String TEXT_1793 = "\">";
    protected final String TEXT_1794 = NL + "\t\t\t\t\t\t<Formula>";
    protected final String TEXT_1795 = "</Formula>";
    protected final String TEXT_1796 = NL + "\t\t\t\t\t\t<Value>";
    protected final String TEXT_1797 = "</Value>";
    protected final String TEXT_1798 = NL + "\t\t\t\t\t</Properties>";
    protected final String TEXT_1799 = NL + "\t\t\t\t\t<Properties Array=\"";
    protected final String TEXT_1800 = "\">" + NL + "\t\t\t\t\t<EquationStyle>";
    protected final String TEXT_1801 = "</EquationStyle>" + NL + "\t\t\t\t\t<Width>";
    protected final String TEXT_1802 = "</Width>" + NL + "\t\t\t\t\t<Height>";
    protected final String TEXT_1803 = "</Height>";
    protected final String TEXT_1804 = NL + "\t\t\t\t\t\t<Expression>";
    protected final String TEXT_1805 = "</Expression>";
    protected final String TEXT_1806 = NL + "\t\t\t\t\t\t<InitialValue>";
    protected final String TEXT_1807 = "</InitialValue>";
    protected final String TEXT_1808 = NL + "\t\t\t\t\t</Properties>";
    protected final String TEXT_1809 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
    protected final String TEXT_1810 = "\" AccessType=\"";
    protected final String TEXT_1811 = "\" StaticVariable=\"";
    protected final String TEXT_1812 = "\">" + NL + "\t\t\t\t\t\t<CollectionClass>";
    protected final String TEXT_1813 = "</CollectionClass>";
    protected final String TEXT_1814 = NL + "\t\t\t\t\t\t<ElementClass>";
    protected final String TEXT_1815 = "</ElementClass>";
    protected final String TEXT_1816 = NL + "\t\t\t\t\t\t<ValueElementClass>";
    protected final String TEXT_1817 = "</ValueElementClass>";
    /**
     * Unlike the other Properties closers, this one ends with a line break. The text that follows
     * then starts on its own line.
     */
    protected final String TEXT_1818 = NL + "\t\t\t\t\t</Properties>" + NL;
    /**
     * The Properties tag is left open here. SourceId and TargetId are written as separate pieces
     * so that either can be left out.
     */
    protected final String TEXT_1819 = NL + "\t\t\t\t\t<Properties ";
    /**
     * Each optional attribute is paired with a closing quote and trailing space (the constants
     * below). This keeps the tag well formed whether the attribute is written or not.
     */
    protected final String TEXT_1820 = "SourceId=\"";
    protected final String TEXT_1821 = "\" ";
    protected final String TEXT_1822 = "TargetId=\"";
    protected final String TEXT_1823 = "\" ";
    /**
     * This has no leading space because the previous piece, whether the tag opener or an optional
     * attribute, already ends with one.
     */
    protected final String TEXT_1824 = "External=\"";
    protected final String TEXT_1825 = "\" Constant=\"";
    protected final String TEXT_1826 = "\" Array=\"";
    protected final String TEXT_1827 = "\">";
    protected final String TEXT_1828 = NL + "\t\t\t\t\t\t<Formula>";
    protected final String TEXT_1829 = "</Formula>";
    protected final String TEXT_1830 = NL + "\t\t\t\t\t\t<Value>";
    protected final String TEXT_1831 = "</Value>";
    protected final String TEXT_1832 = NL + "\t\t\t\t\t\t<ValveIndex>";
    /**
     * Closing ValveIndex and opening Points are one string, so a valve index is always followed by
     * a Points element.
     */
    protected final String TEXT_1833 = "</ValveIndex>" + NL + "\t\t\t\t\t\t<Points>";
    /**
     * This and the next two constants are written once per point, with the X and Y values between
     * them.
     */
    protected final String TEXT_1834 = NL + "\t\t\t\t\t\t\t<Point><X>";
    protected final String TEXT_1835 = "</X><Y>";
    protected final String TEXT_1836 = "</Y></Point>";
    /**
     * This closes both Points and Properties, so it must come after the last point. With zero
     * points it still yields an empty Points element.
     */
    protected final String TEXT_1837 = NL + "\t\t\t\t\t\t</Points>" + NL + "\t\t\t\t\t</Properties>";
    protected final String TEXT_1838 = NL + "\t\t\t\t\t<Properties External=\"";
    protected final String TEXT_1839 = "\" Constant=\"";
    protected final String TEXT_1840 = "\" Array=\"";
    protected final String TEXT_1841 = "\">";
    protected final String TEXT_1842 = NL + "\t\t\t\t\t\t<Formula>";
    protected final String TEXT_1843 = "</Formula>";
    protected final String TEXT_1844 = NL + "\t\t\t\t\t\t<Value>";
    protected final String TEXT_1845 = "</Value>";
    protected final String TEXT_1846 = NL + "\t\t\t\t\t</Properties>" + NL;
    protected final String TEXT_1847 = NL + "\t\t\t\t\t<Properties SaveInSnapshot=\"";
    protected final String TEXT_1848 = "\" ModificatorType=\"";
    protected final String TEXT_1849 = "\">" + NL + "\t\t\t\t\t\t<Type>";
    protected final String TEXT_1850 = "</Type>";
    protected final String TEXT_1851 = NL + "\t\t\t\t\t\t<UnitType>";
    protected final String TEXT_1852 = "</UnitType>";
    /**
     * The class name goes between this and the next constant, and the value goes before the
     * closing tag.
     */
    protected final String TEXT_1853 = NL + "\t\t\t\t\t\t<UnitOfValue Class=\"";
    protected final String TEXT_1854 = "\">";
    protected final String TEXT_1855 = "</UnitOfValue>";
    protected final String TEXT_1856 = NL + "\t\t\t\t\t\t<SdArray>";
    protected final String TEXT_1857 = "</SdArray>";
    protected final String TEXT_1858 = NL + "\t\t\t\t\t\t<OnChangeCode>";
    protected final String TEXT_1859 = "</OnChangeCode>";
    /**
     * This opens both MethodArgument and Name. It is written once per argument, with the name and
     * type values between the three constants.
     */
    protected final String TEXT_1860 = NL + "\t\t\t\t\t\t<MethodArgument>" + NL + "\t\t\t\t\t\t\t<Name>";
    protected final String TEXT_1861 = "</Name>" + NL + "\t\t\t\t\t\t\t<Type>";
    protected final String TEXT_1862 = "</Type>" + NL + "\t\t\t\t\t\t</MethodArgument>";
    protected final String TEXT_1863 = NL + "\t\t\t\t\t\t<ParameterEditor>";
    protected final String TEXT_1864 = NL + "\t\t\t\t\t\t\t<Label>";
    protected final String TEXT_1865 = "</Label>";
    /**
     * Element names are emitted exactly as spelled here. A different spelling produces a different
     * element in the saved file.
     */
    protected final String TEXT_1866 = NL + "\t\t\t\t\t\t\t<EditorContolType>";
    protected final String TEXT_1867 = "</EditorContolType>";
    protected final String TEXT_1868 = NL + "\t\t\t\t\t\t\t<PredefParamValue>";
    protected final String TEXT_1869 = NL + "\t\t\t\t\t\t\t</PredefParamValue>";
    protected final String TEXT_1870 = NL + "\t\t\t\t\t\t\t<MinSliderValue>";
    /**
     * Min and max slider values are chained in one string, so one cannot be written without the
     * other.
     */
    protected final String TEXT_1871 = "</MinSliderValue>" + NL + "\t\t\t\t\t\t\t<MaxSliderValue>";
    protected final String TEXT_1872 = "</MaxSliderValue>";
    protected final String TEXT_1873 = NL + "\t\t\t\t\t\t\t<CustomFilter>";
    protected final String TEXT_1874 = "</CustomFilter>";
    protected final String TEXT_1875 = NL + "\t\t\t\t\t\t\t<DelimeterType>";
    protected final String TEXT_1876 = "</DelimeterType>";
    protected final String TEXT_1877 = NL + "\t\t\t\t\t\t\t<StartSection>";
    protected final String TEXT_1878 = "</StartSection>";
    protected final String TEXT_1879 = NL + "\t\t\t\t\t\t\t<AngleUnits>";
    protected final String TEXT_1880 = "</AngleUnits>";
    /**
     * The trailing spaces are emitted as part of the output.
     */
    protected final String TEXT_1881 = NL + "\t\t\t\t\t\t</ParameterEditor>" + NL + "\t\t\t\t\t</Properties>                 ";
    protected final String TEXT_1882 = NL + "\t\t\t\t</Variable>";
    protected final String TEXT_1883 = NL + "\t\t\t</Variables>";
    protected final String TEXT_1884 = NL + "\t\t\t<Functions>";
    protected final String TEXT_1885 = NL + "\t\t\t\t<Function AccessType=\"";
    protected final String TEXT_1886 = "\" StaticFunction=\"";
    protected final String TEXT_1887 = "\">" + NL + "\t\t\t\t\t<ReturnModificator>";
    /**
     * ReturnModificator and ReturnType are chained, so a function's return type always follows its
     * modifier.
     */
    protected final String TEXT_1888 = "</ReturnModificator>" + NL + "\t\t\t\t\t<ReturnType>";
    protected final String TEXT_1889 = "</ReturnType>";
    protected final String TEXT_1890 = NL + "\t\t\t\t\t<Parameter>" + NL + "\t\t\t\t\t\t<Name>";
    protected final String TEXT_1891 = "</Name>" + NL + "\t\t\t\t\t\t<Type>";
    protected final String TEXT_1892 = "</Type>" + NL + "\t\t\t\t\t</Parameter>";
    protected final String TEXT_1893 = NL + "\t\t\t\t\t<Body>";
    protected final String TEXT_1894 = "</Body>";
    protected final String TEXT_1895 = NL + "\t\t\t\t</Function>";
    protected final String TEXT_1896 = NL + "\t\t\t</Functions>";
    protected final String TEXT_1897 = NL + "\t\t\t<TableFunctions>";
    protected final String TEXT_1898 = NL + "\t\t\t\t<TableFunction AccessType=\"";
    protected final String TEXT_1899 = "\" StaticFunction=\"";
    protected final String TEXT_1900 = "\">";
    protected final String TEXT_1901 = NL + "\t\t\t\t\t<InterpolationMethod>";
    protected final String TEXT_1902 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<OutOfRangeBehaviour>";
    protected final String TEXT_1903 = "</OutOfRangeBehaviour>";
    protected final String TEXT_1904 = NL + "\t\t\t\t\t<OutOfRangeCustomValue>";
    protected final String TEXT_1905 = "</OutOfRangeCustomValue>";
    protected final String TEXT_1906 = NL + "\t\t\t\t\t<ApproximationOrder>";
    /**
     * ApproximationOrder, LoadFromDatabase and ValuesQuery are written in this fixed order. The
     * query text sits between the ValuesQuery open and close constants.
     */
    protected final String TEXT_1907 = "</ApproximationOrder>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
    protected final String TEXT_1908 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<ValuesQuery>";
    protected final String TEXT_1909 = NL + "\t\t\t\t\t</ValuesQuery>" + NL + "// arguments and values";
    protected final String TEXT_1910 = NL + "\t\t\t\t\t<Argument>";
    protected final String TEXT_1911 = "</Argument>";
    protected final String TEXT_1912 = NL + "\t\t\t\t\t<Value>";
    protected final String TEXT_1913 = "</Value>";
    protected final String TEXT_1914 = NL + "\t\t\t\t</TableFunction>";
    protected final String TEXT_1915 = NL + "\t\t\t</TableFunctions>";
    protected final String TEXT_1916 = NL + "\t\t\t<CustomDistributions>";
    protected final String TEXT_1917 = NL + "\t\t\t\t<CustomDistribution>";
    protected final String TEXT_1918 = NL + "\t\t\t\t\t<InterpolationMethod>";
    protected final String TEXT_1919 = "</InterpolationMethod>" + NL + "\t\t\t\t\t<Type>";
    protected final String TEXT_1920 = "</Type>" + NL + "\t\t\t\t\t<DefinitionType>";
    protected final String TEXT_1921 = "</DefinitionType>" + NL + "\t\t\t\t\t<Static>";
    protected final String TEXT_1922 = "</Static>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
    /**
     * The four query elements are chained. Once the ranges query opens, the frequency, sample and
     * option queries all follow in this order.
     */
    protected final String TEXT_1923 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<RangesQuery>";
    protected final String TEXT_1924 = NL + "\t\t\t\t\t</RangesQuery>" + NL + "\t\t\t\t\t<FrequencyQuery>";
    protected final String TEXT_1925 = NL + "\t\t\t\t\t</FrequencyQuery>" + NL + "\t\t\t\t\t<SampleQuery>";
    protected final String TEXT_1926 = NL + "\t\t\t\t\t</SampleQuery>" + NL + "\t\t\t\t\t<OptionQuery>";
    protected final String TEXT_1927 = NL + "\t\t\t\t\t</OptionQuery>\t\t\t\t\t";
    /**
     * Written once per argument/value pair.
     */
    protected final String TEXT_1928 = NL + "\t\t\t\t\t<Argument>";
    protected final String TEXT_1929 = "</Argument>";
    protected final String TEXT_1930 = NL + "\t\t\t\t\t<Value>";
    protected final String TEXT_1931 = "</Value>";
    protected final String TEXT_1932 = "\t\t\t\t\t" + NL + "\t\t\t\t\t<OptionListID>";
    protected final String TEXT_1933 = "</OptionListID>" + NL + "\t\t\t\t\t<OptionValues>";
    /**
     * Written once per option, with the option ID and value between this constant and the next
     * two.
     */
    protected final String TEXT_1934 = NL + "\t\t\t\t\t\t<OptionValue>";
    protected final String TEXT_1935 = "\t\t\t\t\t\t" + NL + "\t\t\t\t\t\t\t<OptionID>";
    protected final String TEXT_1936 = "</OptionID>" + NL + "\t\t\t\t\t\t\t<Value>";
    protected final String TEXT_1937 = "</Value>" + NL + "\t\t\t\t\t\t</OptionValue>";
    protected final String TEXT_1938 = "\t\t\t\t" + NL + "\t\t\t\t\t</OptionValues>";
    /**
     * Written once per argument/sample-entry pair.
     */
    protected final String TEXT_1939 = NL + "\t\t\t\t\t<Argument>";
    protected final String TEXT_1940 = "</Argument>";
    protected final String TEXT_1941 = NL + "\t\t\t\t\t<SampleEntry>";
    protected final String TEXT_1942 = "</SampleEntry>";
    protected final String TEXT_1943 = "\t\t\t\t" + NL + "\t\t\t\t</CustomDistribution>";
    protected final String TEXT_1944 = "\t\t" + NL + "\t\t\t</CustomDistributions>";
    protected final String TEXT_1945 = NL + "\t\t\t<Schedules>";
    protected final String TEXT_1946 = NL + "\t\t\t\t<Schedule>";
    protected final String TEXT_1947 = NL + "\t\t\t\t\t<ValueType>";
    protected final String TEXT_1948 = "</ValueType>";
    protected final String TEXT_1949 = NL + "\t\t\t\t\t<UnitType>";
    protected final String TEXT_1950 = "</UnitType>";
    protected final String TEXT_1951 = NL + "\t\t\t\t\t<UnitOfValue Class=\"";
    protected final String TEXT_1952 = "\">";
    protected final String TEXT_1953 = "</UnitOfValue>";
    protected final String TEXT_1954 = NL + "\t\t\t\t\t<DefaultValue>";
    /**
     * Schedule fields from DefaultValue through IntervalsQuery are chained in one fixed order.
     * None of them can be left out or reordered without splitting these constants.
     */
    protected final String TEXT_1955 = "</DefaultValue>" + NL + "\t\t\t\t\t<RepresentationMode>";
    protected final String TEXT_1956 = "</RepresentationMode>" + NL + "\t\t\t\t\t<RepresentationType>";
    protected final String TEXT_1957 = "</RepresentationType>" + NL + "\t\t\t\t\t<FirstDayOfWeek>";
    protected final String TEXT_1958 = "</FirstDayOfWeek>" + NL + "\t\t\t\t\t<TimeUnitsInterval>";
    protected final String TEXT_1959 = "</TimeUnitsInterval>" + NL + "\t\t\t\t\t<RepeatTime>";
    protected final String TEXT_1960 = "</RepeatTime>" + NL + "\t\t\t\t\t<RepeatTimeInterval>";
    protected final String TEXT_1961 = "</RepeatTimeInterval>" + NL + "\t\t\t\t\t<IsSnapTo>";
    protected final String TEXT_1962 = "</IsSnapTo>" + NL + "\t\t\t\t\t<SnapTo>";
    protected final String TEXT_1963 = "</SnapTo>" + NL + "\t\t\t\t\t<SnapToTimeUnits>";
    protected final String TEXT_1964 = "</SnapToTimeUnits>" + NL + "\t\t\t\t\t<AllDayExceptionMode>";
    protected final String TEXT_1965 = "</AllDayExceptionMode>" + NL + "\t\t\t\t\t<LoadFromDatabase>";
    protected final String TEXT_1966 = "</LoadFromDatabase>" + NL + "\t\t\t\t\t<IntervalsQuery>";
    protected final String TEXT_1967 = NL + "\t\t\t\t\t</IntervalsQuery>";
    protected final String TEXT_1968 = NL + "\t\t\t\t\t<Action>";
}
