package oracle.as.management.mbeans.opmn;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Contains static helper methods for the OPMN MBean.
 */
public class OpmnUtil
{
    private OpmnUtil()
    {

    }

    /* separator of the canonical path */
    public static String DELIM = "/";
    /* specifies any value for the OPMN Canonical path */
    public static String PATH_ANY = "*";

    /**
     * Return a canonicalPath generated from the specified path elements.
     *
     * This utility method takes in the components of the canonical path
     * and returns the string representation of it. 
     */

    public static String generateCanonicalPath(String iasComponent, String processType, 
                                               String processSet)
    {
        // Null elements are appended as the text "null". ("ohs1", "OHS", "set1") gives
        // "ohs1/OHS/set1", which has no instance element.
        StringBuilder sb = new StringBuilder();
 
        sb.append(iasComponent);
        sb.append(DELIM);
        sb.append(processType);
        sb.append(DELIM);
        sb.append(processSet); 
        return sb.toString();
    }

    public static String generateCanonicalQuery(String iasComponent, String processType, 
                                                String processSet)
    {
        if ((iasComponent == null) || (iasComponent.length() == 0))
             iasComponent = PATH_ANY;
        if ((processType == null) || (processType.length() == 0))
             processType = PATH_ANY;
        if ((processSet == null) || (processSet.length() == 0))
             processSet = PATH_ANY;

        return OpmnUtil.generateCanonicalPath(iasComponent, processType, processSet);
    }
 
    /**
     * Decode the CanonicalPath (return a list of path elements).
     * 
     * If the canonicalPath begins with "/", the specified defaultInstanceName shall not be part of the query path.
     *
     * @param defaultInstanceName
     * @param canonicalPath 
     * @return list of path elements
     * @throws IllegalArgumentException
     */
    public static List<String> decodeCanonicalPath(String defaultInstanceName, 
                                                   String canonicalPath)
    {

        // Only null and empty are rejected. "/" alone passes and decodes to an empty list.
        if (canonicalPath == null || canonicalPath.length() == 0) {
           throw new IllegalArgumentException("Invalid canonicalPath value: " + canonicalPath);
        }

        List<String> paths = new ArrayList<String>();

        if (!canonicalPath.startsWith(DELIM))
        {
            paths.add(defaultInstanceName);
        }

        // StringTokenizer merges repeated separators, so "a//b" yields a and b.
        StringTokenizer st = new StringTokenizer(canonicalPath, DELIM);
        while (st.hasMoreTokens())
        {
            String tok = st.nextToken();
            if (tok.length() == 0)
            {
                 continue;
            }

            paths.add(tok);
        }

        return paths;
    }

    /**
     * This utility method uses the queryPathNames to iterate through the pathNames 
     * and keep track of the values match by the query path.
     * 
     * Match of a specific wildcard value matches any value for the same path component 
     * while no match of the wildcard means that the values of the specified path 
     * component shall match exactly the corresponding component of current canonical 
     * path. 
     * 
     * @param queryPathNames
     * @param pathNames
     * @return return boolean value
     */
    public static boolean isMatchingPath(List<String> queryPathNames, List<String> pathNames)
    {
        // A query longer than the path cannot match. A shorter one matches as a prefix, so
        // trailing elements it omits match anything.
        if (queryPathNames.size() > pathNames.size())
        {
            return false;
        }
    
        for (int nameI = 0; nameI < queryPathNames.size(); nameI++)
        {
            String queryPathName = queryPathNames.get(nameI);
            String pathName = pathNames.get(nameI);
            // Only the query side acts as a wildcard. A literal "*" in the path must be matched
            // exactly.
            if ( !queryPathName.equals(pathName) && !queryPathName.equals(PATH_ANY))
            {
                 return false;
            }
        }

        return true;
    }
}
