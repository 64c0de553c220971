package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import java.util.Collection;
import java.util.Collections;

public class PresentationGenerator {
	/**
	 * Holds a separator only while create is constructing an instance; the NL initializer reads it
	 * during that construction. Outside create it is null.
	 */
	protected static String nl;
	/**
	 * NL must stay declared above every TEXT_ field. Instance initializers run in source order,
	 * and the fragments below concatenate NL when the object is built. The separator is fixed per
	 * instance: a later create call changes neither NL nor any fragment already built. A null nl
	 * falls back to the system line.separator property.
	 */
	public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;

	/**
	 * Builds a generator whose NL is lineSeparator. A null lineSeparator gives the system
	 * separator. An empty string is not null, so it is used as is and every fragment loses its
	 * line breaks. Synchronized so that two concurrent calls cannot overwrite nl before the
	 * other's constructor has read it.
	 */
	public static synchronized PresentationGenerator create(String lineSeparator)
	{
		nl = lineSeparator;
		PresentationGenerator result = new PresentationGenerator();
		// Cleared so that a generator built later with new falls back to the system separator
		// instead of picking up this call's value.
		nl = null;
		return result;
	}

	/**
	 * False for null and for the empty string. A string of only spaces counts as content.
	 */
	private static boolean hasContent(String pNodeValue) { return pNodeValue != null && pNodeValue.length() > 0; }
	/**
	 * Same result as hasContent for every input, including null.
	 */
	private static boolean isContentPresent(String pNodeValue)
	{
		return hasContent(pNodeValue);
	}

	/**
	 * Emptiness of a code value is decided by ModelUtilities.isEmpty, not by a length check as for
	 * strings.
	 */
	private static boolean isNonEmpty(ICodeValue pNodeValue) { return !ModelUtilities.isEmpty(pNodeValue); }

	/**
	 * The only entry point shown here that passes the container's view areas. The nested helpers
	 * below pass an empty list, so view areas come only from this top-level call.
	 */
	public String processPresentableElements(AbstractContainerElement pElement)
	{
		return generate(pElement.getAnimationLayerElements(), pElement.getViewAreas());
	}

	/**
	 * Passes no view areas, as the group and level helpers also do.
	 */
	private String generateForCollection(Collection<? extends AbstractAnimationLayerElement> pElements)
	{
		return generate(pElements, Collections.emptyList());
	}

	private String generateForGroup(Group pGroup)
	{
		return generate(pGroup.getAnimationLayerElements(), Collections.emptyList());
	}
	private String generateForLevel(Level pLevel)
	{
		return generate(pLevel.getAnimationLayerElements(), Collections.emptyList());
	}

	/**
	 * The fragments are written in field order. An opening fragment begins with NL and the
	 * indentation, and the matching closing fragment has neither. A value written between them
	 * therefore stays on the tag's line. For example, TEXT_1786, then "red", then TEXT_1787 gives
	 * a line break, the indentation and <FillColorCode>red</FillColorCode>. Changing the leading
	 * whitespace changes the nesting depth shown in the output.
	 */
	protected final String TEXT_1785 = "</HeightCode>";
	protected final String TEXT_1786 = NL + "						<FillColorCode>";
	protected final String TEXT_1787 = "</FillColorCode>";
	protected final String TEXT_1788 = NL + "						<VisibleCode>";
	protected final String TEXT_1789 = "</VisibleCode>";
	protected final String TEXT_1790 = NL + "						<Enabled>";
	protected final String TEXT_1791 = "</Enabled>";
	protected final String TEXT_1792 = NL + "						<EnableExpression>";
	protected final String TEXT_1793 = "</EnableExpression>";
	protected final String TEXT_1794 = NL + "						<TextColorCode>";
	protected final String TEXT_1795 = "</TextColorCode>";
	protected final String TEXT_1796 = NL + "						<ActionCode>";
	protected final String TEXT_1797 = "</ActionCode>";
	protected final String TEXT_1798 = NL + "					</BasicProperties>";
	protected final String TEXT_1799 = NL + "					<ExtendedProperties>";
	/**
	 * The line break and the LabelText tag are separate fragments, and the tag carries no
	 * indentation of its own.
	 */
	protected final String TEXT_1800 = NL;
	protected final String TEXT_1801 = "<LabelText>";
	protected final String TEXT_1802 = "</LabelText>";
	protected final String TEXT_1803 = NL + "						<LabelCode>";
	protected final String TEXT_1804 = "</LabelCode>";
	protected final String TEXT_1805 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1806 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1807 = NL;
	protected final String TEXT_1808 = "<LabelText>";
	protected final String TEXT_1809 = "</LabelText>";
	protected final String TEXT_1810 = NL + "						<LabelCode>";
	protected final String TEXT_1811 = "</LabelCode>";
	protected final String TEXT_1812 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1813 = "</DefaultValueCode>";
	protected final String TEXT_1814 = NL + "						<LinkTo>";
	protected final String TEXT_1815 = "</LinkTo>";
	protected final String TEXT_1816 = NL + "						<Link>";
	protected final String TEXT_1817 = "</Link>";
	protected final String TEXT_1818 = NL + "\t \t\t\t\t</ExtendedProperties>";
	protected final String TEXT_1819 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1820 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1821 = "</DefaultValueCode>";
	protected final String TEXT_1822 = NL + "						<MinValue>";
	protected final String TEXT_1823 = "</MinValue>";
	protected final String TEXT_1824 = NL + "						<MaxValue>";
	protected final String TEXT_1825 = "</MaxValue>";
	protected final String TEXT_1826 = NL + "						<LinkTo>";
	protected final String TEXT_1827 = "</LinkTo>";
	protected final String TEXT_1828 = NL + "						<Link>";
	protected final String TEXT_1829 = "</Link>";
	protected final String TEXT_1830 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1831 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1832 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1833 = "</DefaultValueCode>";
	protected final String TEXT_1834 = NL + "						<Orientation>";
	protected final String TEXT_1835 = "</Orientation>";
	protected final String TEXT_1836 = NL + "						<Button>";
	protected final String TEXT_1837 = "</Button>";
	protected final String TEXT_1838 = NL + "						<LinkTo>";
	protected final String TEXT_1839 = "</LinkTo>";
	protected final String TEXT_1840 = NL + "						<Link>";
	protected final String TEXT_1841 = "</Link>";
	protected final String TEXT_1842 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1843 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1844 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1845 = "</DefaultValueCode>";
	protected final String TEXT_1846 = NL + "						<Editable>";
	protected final String TEXT_1847 = "</Editable>";
	protected final String TEXT_1848 = NL + "						<Button>";
	protected final String TEXT_1849 = "</Button>";
	protected final String TEXT_1850 = NL + "						<LinkTo>";
	protected final String TEXT_1851 = "</LinkTo>";
	protected final String TEXT_1852 = NL + "						<Link>";
	protected final String TEXT_1853 = "</Link>";
	protected final String TEXT_1854 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1855 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1856 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1857 = "</DefaultValueCode>";
	protected final String TEXT_1858 = NL + "						<MultipleSelection>";
	protected final String TEXT_1859 = "</MultipleSelection>";
	protected final String TEXT_1860 = NL + "						<Button>";
	protected final String TEXT_1861 = "</Button>";
	protected final String TEXT_1862 = NL + "						<LinkTo>";
	protected final String TEXT_1863 = "</LinkTo>";
	protected final String TEXT_1864 = NL + "						<Link>";
	protected final String TEXT_1865 = "</Link>";
	protected final String TEXT_1866 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1867 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1868 = NL + "						<Title>";
	/**
	 * Each of these fragments closes one tag and opens the next. Writing <Title> therefore also
	 * opens <Type>, <Filters> and <FileName>, and none of them can be left out on its own.
	 */
	protected final String TEXT_1869 = "</Title>" + NL + "						<Type>";
	protected final String TEXT_1870 = "</Type>" + NL + "						<Filters>";
	protected final String TEXT_1871 = "</Filters>" + NL + "						<FileName>";
	protected final String TEXT_1872 = "</FileName>" + NL + "					</ExtendedProperties>";
	protected final String TEXT_1873 = NL + "					<ExtendedProperties>";
	protected final String TEXT_1874 = NL + "						<DefaultValueCode>";
	protected final String TEXT_1875 = "</DefaultValueCode>";
	protected final String TEXT_1876 = NL + "						<Orientation>";
	protected final String TEXT_1877 = "</Orientation>";
	protected final String TEXT_1878 = NL + "						<MinValue>";
	protected final String TEXT_1879 = "</MinValue>";
	protected final String TEXT_1880 = NL + "						<MaxValue>";
	protected final String TEXT_1881 = "</MaxValue>";
	protected final String TEXT_1882 = NL + "						<Step>";
	protected final String TEXT_1883 = "</Step>";
	protected final String TEXT_1884 = NL + "						<LinkTo>";
	protected final String TEXT_1885 = "</LinkTo>";
	protected final String TEXT_1886 = NL + "						<Link>";
	protected final String TEXT_1887 = "</Link>";
	protected final String TEXT_1888 = NL + "					</ExtendedProperties>";
	/**
	 * This fragment opens both ExtendedProperties and Orientation, so this block always begins
	 * with an Orientation element.
	 */
	protected final String TEXT_1889 = NL + "					<ExtendedProperties>" + NL + "						<Orientation>";
	protected final String TEXT_1890 = "</Orientation>" + NL + "						<ShowProgressString>";
	protected final String TEXT_1891 = "</ShowProgressString>" + NL + "						<ProgressStringCode>";
	protected final String TEXT_1892 = "</ProgressStringCode>";
	protected final String TEXT_1893 = NL + "						<ValueCode>";
	protected final String TEXT_1894 = "</ValueCode>";
	protected final String TEXT_1895 = NL + "						<MinValue>";
	protected final String TEXT_1896 = "</MinValue>";
	protected final String TEXT_1897 = NL + "						<MaxValue>";
	protected final String TEXT_1898 = "</MaxValue>";
	protected final String TEXT_1899 = NL + "						<Determinate>";
	protected final String TEXT_1900 = "</Determinate>";
	protected final String TEXT_1901 = NL + "					</ExtendedProperties>";
	protected final String TEXT_1902 = NL + "				</Control>";
	protected final String TEXT_1903 = NL + "    			<Histogram>";
	protected final String TEXT_1904 = NL + "					<ShowPDF>";
	protected final String TEXT_1905 = "</ShowPDF>" + NL + "					<ShowCDF>";
	protected final String TEXT_1906 = "</ShowCDF>" + NL + "					<ShowMean>";
	protected final String TEXT_1907 = "</ShowMean>";
	protected final String TEXT_1908 = NL + "    			</Histogram>";
	protected final String TEXT_1909 = NL + "    			<Histogram2D>";
	protected final String TEXT_1910 = NL + "					<ShowType>";
	protected final String TEXT_1911 = "</ShowType>";
	protected final String TEXT_1912 = NL + "    			</Histogram2D>";
	protected final String TEXT_1913 = NL + "    			<BarChart>";
	protected final String TEXT_1914 = NL + "					<ScaleFromExpression>";
	protected final String TEXT_1915 = "</ScaleFromExpression>";
	protected final String TEXT_1916 = NL + "					<ScaleToExpression>";
	protected final String TEXT_1917 = "</ScaleToExpression>";
	protected final String TEXT_1918 = NL + "					<ScaleType>";
	protected final String TEXT_1919 = "</ScaleType>";
	protected final String TEXT_1920 = NL + "    			</BarChart>";
	protected final String TEXT_1921 = NL + "    			<PieChart>";
	protected final String TEXT_1922 = NL + "    			</PieChart>";
	protected final String TEXT_1923 = NL + "    			<StackChart>";
	protected final String TEXT_1924 = NL + "					<ScaleToExpression>";
	protected final String TEXT_1925 = "</ScaleToExpression>";
	protected final String TEXT_1926 = NL + "					<ScaleType>";
	protected final String TEXT_1927 = "</ScaleType>";
	protected final String TEXT_1928 = NL + "    			</StackChart>";
	protected final String TEXT_1929 = NL + "    			<Plot>";
	protected final String TEXT_1930 = NL + "					<SamplesToKeep>";
	protected final String TEXT_1931 = "</SamplesToKeep>";
	protected final String TEXT_1932 = NL + "					<HorScaleFromExpression>";
	protected final String TEXT_1933 = "</HorScaleFromExpression>";
	protected final String TEXT_1934 = NL + "					<HorScaleToExpression>";
	protected final String TEXT_1935 = "</HorScaleToExpression>";
	protected final String TEXT_1936 = NL + "					<HorScaleType>";
	protected final String TEXT_1937 = "</HorScaleType>" + NL + "    			</Plot>";
	protected final String TEXT_1938 = NL + "    			<TimePlot>";
	protected final String TEXT_1939 = NL + "					<SamplesToKeep>";
	protected final String TEXT_1940 = "</SamplesToKeep>";
	protected final String TEXT_1941 = NL + "					<TimeWindowExpression>";
	protected final String TEXT_1942 = "</TimeWindowExpression>";
	protected final String TEXT_1943 = NL + "					<FillAreaUnderLine>";
	protected final String TEXT_1944 = "</FillAreaUnderLine>" + NL + "					<LabelFormat>";
	protected final String TEXT_1945 = "</LabelFormat>" + NL + "    			</TimePlot>";
	protected final String TEXT_1946 = NL + "    			<TimeColorChart>";
	protected final String TEXT_1947 = NL + "					<SamplesToKeep>";
	protected final String TEXT_1948 = "</SamplesToKeep>";
	protected final String TEXT_1949 = NL + "					<LabelFormat>";
	protected final String TEXT_1950 = "</LabelFormat>" + NL + "    			</TimeColorChart>";
	protected final String TEXT_1951 = NL + "    			<TimeStackChart>";
	protected final String TEXT_1952 = NL + "					<SamplesToKeep>";
	protected final String TEXT_1953 = "</SamplesToKeep>";
	protected final String TEXT_1954 = NL + "					<VerScaleToExpression>";
	protected final String TEXT_1955 = "</VerScaleToExpression>";
	protected final String TEXT_1956 = NL + "					<VerScaleType>";
	protected final String TEXT_1957 = "</VerScaleType>" + NL + "					<LabelFormat>";
	protected final String TEXT_1958 = "</LabelFormat>" + NL + "    			</TimeStackChart>";
	/**
	 * Closes the Presentation element. The Areas fragments that follow sit after it, not inside
	 * it.
	 */
	protected final String TEXT_1959 = NL + "			</Presentation>";
	protected final String TEXT_1960 = NL + "			<Areas>";
	protected final String TEXT_1961 = NL + "				<Area>";
	protected final String TEXT_1962 = NL + "				</Area>";
	protected final String TEXT_1963 = NL + "			</Areas>";

	protected final String TEXT_1964 = NL;
	boolean active = true;

}
