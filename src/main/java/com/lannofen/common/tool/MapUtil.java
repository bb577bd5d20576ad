package com.lannofen.common.tool;

import com.lannofen.common.tool.string.StringTool;
import com.lannofen.common.tool.system.StaticVars;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.log4j.Logger;

/**
 * Classe utilitaire pour les maps.
 * Caractéristiques de classe de type "Utilities Tools Class" :
 * 	- classe friable
 * 	- contient donc de nombreuses méthodes static
 *  - par probable pour qu'il y ait des variables de classe.
 */
public class MapUtil {

	private static Logger logger = Logger.getLogger(MapUtil.class);
	
	/**
	 * Construit une brève représentation debug en chaine de caractères de la map en paramètre.
	 * Chaque clef / valeur est précédée d'un retour à la ligne (StaticVars.CRLF).
	 * @param map
	 * @return
	 */
	public static String buildMapDebugAsString( Map<?,?> map ){

		// A null map gives the text "null" and an empty map gives an empty string. Every entry is
		// preceded by CRLF, so a non-empty result starts with a line break.
		String debug = "null";
		StringBuffer sb = new StringBuffer();

		if( map != null ){
			debug = "";

			if( ! map.isEmpty() ){
				Set<?> ks = map.keySet();

				for( Object key : ks ){
					Object value = map.get(key);

					// String values and other values print the same way. Only String[] is joined
					// with commas and tagged " (String[])".
					if( value instanceof String  ){
						sb.append( StaticVars.CRLF+"----"+key+" => "+value );
					}
					else if( value instanceof String[] ){
						sb.append( StaticVars.CRLF+"----"+key+" => "+StringTool.implode((String[])value, ",")+ " (String[])" );
					}
					else {
						sb.append( StaticVars.CRLF+"----"+key+" => "+value );
					}
				}
			}
			debug = sb.toString();
		}

		return debug;
	}
	
	/**
	 * Construit une brève représentation debug en chaine de caractères de la map en paramètre.
	 * Les données transitent sur une seule ligne, avec le séparateur en paramètres entre chaque clef / valeur
	 * @param map
	 * @return
	 */
	public static String buildMapDebugAsString( Map<?,?> map, String separator ){

		// Unlike the one-argument form, the separator goes before every entry, including the
		// first. For example, ";" gives ";----a => 1;----b => 2".
		String debug = new String("null");
		StringBuffer sb = new StringBuffer();

		if( map != null ){

			if( ! map.isEmpty() ){
				Set<?> ks = map.keySet();

				for( Object key : ks ){
					sb.append(separator);
					Object value = map.get(key);

					if( value instanceof String  ){
						sb.append( "----"+key+" => "+value );
					}
					else if( value instanceof String[] ){
						sb.append( "----"+key+" => "+StringTool.implode((String[])value, ",")+ " (String[])" );
					}
					else {
						sb.append( "----"+key+" => "+value );
					}
				}
			}
			debug = sb.toString();
		}
		return debug;
	}
	
	/**
	 * Affiche le contenu de la map, une ligne de debug par clef / valeur.
	 * @param logger Logger à utiliser pour l'affichage
	 * @param map Map à afficher
	 */
	public static void debugMap( Logger logger, Map<?,?> map  ){
		// The logger must be non-null in every case, because a null map is logged at debug level
		// without checking isDebugEnabled. Entries are only written when debug is enabled, and an
		// empty map logs "(vide)".
		if( map != null ){
			if( logger.isDebugEnabled() ){
				if( ! map.isEmpty() ){
					Set<?> ks = map.keySet();
					for( Object key : ks ){
						Object value = map.get(key);
						if( value != null ){
							if( value instanceof String  ){
								logger.debug("----"+key+" => "+value+ " (String)" );
							}
							else if( value instanceof String[] ){
								logger.debug("----"+key+" => "+StringTool.implode((String[])value, ",")+ " (String[])" );
							}
							else if( value instanceof Integer[] ){
								String debugValue = "----"+key+" => ";
								Integer[] casted = (Integer[])value;
								debugValue += "[";
								// Integer[] values print as "[1|2|3]" with no trailing pipe. Null
								// elements print as "null".
								for( int i=0 ; i<casted.length ; ++i ){
									debugValue += String.valueOf(casted[i]);
									if( i < casted.length - 1 ){
										debugValue += "|";
									}
								}
								debugValue += "]";
								logger.debug( debugValue );
							}
							else {
								logger.debug("----"+key+" => "+value+ " ("+value.getClass().getCanonicalName()+")" );
							}
						}
						else {
							logger.debug("----"+key+" => null" );
						}
					}
				}
				else {
					logger.debug("(vide)");
				}
			}
		}
		else {
			logger.debug("null");
		}
	}

	/**
	 * Converti une Map Clef / tableaux de valeurs (String[]) en paramètre en entrée en une Map clé / valeur simple de type {@link String}.
	 * La map en entrée peut avoir des valeurs de type String, ou bien des String[].
	 * En retour, elle son formattées alors en String détachées par des virgules, et sont triées par Map.
	 * @param map Map à convertir.
	 * @return
	 * @throws Exception
	 */
	public static Map<String,Object> convertMapOfStringArraysToStringKeyedMapOfObjects(Map<String,?> map ) throws Exception {
	
		// Returns null for a null map. Otherwise it returns a TreeMap ordered by key, and each key
		// is cast to String.
		Map<String,Object> returnedMap = null;
		// Variables internes
		ArrayList<String> ks; // Liste des clés de la map en paramètre
		if( map != null ){
			returnedMap = new TreeMap<String,Object>();// CES MAPS SONT TRIÉES PAR CLÉ.
			ks = new ArrayList<String>( map.keySet() );
			Collections.sort( ks );
			if( ks != null && ! ks.isEmpty() ){
				for( Object key : ks ){
					String keyAsString = (String)key;
					Object valueObject = map.get( keyAsString );
					if( valueObject != null && valueObject instanceof String [] ){
						String[] value = (String[]) valueObject;
						// Si la valeur est un tableau, on fait une liste séparée par des vigules...
						if( value.length > 1 ){
							List<String> subValues = new ArrayList<String>();
							for( int i=0; i<value.length; ++i ){
								subValues.add(value[i]);
							}
							valueObject = StringTool.implode( subValues, "," );
						} else {
							if( value.length == 1 ){
								valueObject = value[0];
							}
							else{
								valueObject = "";
							}
						}
					}
					returnedMap.put( keyAsString, valueObject );
				}
			}
		}

		return returnedMap; 
	}

	/**
	 * Convertit une map de Request Parameters dont la structure est de clé (string) valeur (string[]) en entrée une map clé (string) valeur (string).
	 * Si les éléments de la map ont une valeur qui n'est pas un tableau, le code va jongler dans tous les sens avec des toString et autres types...
	 * @param parameterMap Map à convertir
	 * @return	La Map de String<String> ainsi convertie.
	 */
	public static Map<String,String> convertRequestParameterMapToSortedStringMap(Map<?, ?> parameterMap ){
		//  Variables internes
		Map<String,String> toReturn = null;
		// Protection des entrées...
		if( parameterMap != null ){
			// Returns null for a null map. Null keys are skipped with a warning, and other keys
			// must be Strings because of the cast. A null value is stored as the text "null",
			// since the converter never returns null.
			Set<?> ks = parameterMap.keySet();

			if( ks != null ){
				toReturn = new TreeMap<String,String>();

				for( Object key : ks ){
					if( key != null ){
						String valueAsString = MapUtil.convertMapObjectValueToString( parameterMap.get(key) );
						if( valueAsString != null ){
							toReturn.put( (String) key, valueAsString  );
						} else {
							logger.warn( "@ convertRequestParameterMapToStringMap : valueAsString est null.");
						}
					} else {
						logger.warn( "@ convertRequestParameterMapToStringMap : key est null." );
					}
				}
			} else {
				logger.warn( "@ convertRequestParameterMapToStringMap : ks est null.");
			}

		} else {
			logger.warn( "@ convertRequestParameterMapToStringMap : parameterMap spécifiée est null!");
		}
		return toReturn;
	}

	/**
	 * Convertit une valeur de Map (= un objet) en String.<br />
	 * Gère spécifiquement les tableaux de String en les transformant en chaine unique séparée par des virgules, par exemple.
	 * @param valueAsObject
	 * @return valeur de l'objet en termes de string, ou "null" si la valeur de l'objet en entrée est nulle.
	 */
	public static String convertMapObjectValueToString(Object valueAsObject ){

		// Never returns null. A null input gives "null", String[] is joined with commas, and any
		// other object uses toString().
		String valueAsString = null;

		if( valueAsObject != null ){
			if( valueAsObject instanceof String[] ){
				String [] castedJointure = (String[]) valueAsObject;
				valueAsString = StringTool.implode( castedJointure, "," );
			}
			else if( valueAsObject instanceof String){
				valueAsString = (String) valueAsObject;
			}
			else {
				valueAsString = valueAsObject.toString();
			}
		} else {
			valueAsString = "null";
		}
		return valueAsString;

	}

	/**
	 * Nettoie une map des éléments vides ou nuls, et au besoin des zéros.
	 * @param mapToClean
	 * @param removeZeros		Supprimer les valeurs numériques égales à zéro de la map en sortie ?
	 * @return
	 */
	public static Map<String,String> cleanMap( Map<String,String> mapToClean, Boolean removeZeros ){
		// Variables internes
		Map<String,String> cleanedMap = null;	// Map nettoyée à renvoyer
		Set<String> ks;							// Clés de la map
		boolean toKeep = false;					// Faut-il garder cet objet dans la map ?
		String value;							// Valeur de get.
		// Returns null when the map is null or has no keys. Null and blank values are always
		// dropped. When removeZeros is false, every other value is kept.
		if( mapToClean != null ){
			ks = mapToClean.keySet();
			if( ks != null && ! ks.isEmpty() ){
				cleanedMap = new HashMap<String,String>();
				for( String keyAsObject : ks ){
					toKeep = false;
					value = mapToClean.get( keyAsObject );
					if( value != null && ! value.toString().trim().equals("") ){
						if( logger.isDebugEnabled() ){
							logger.debug("@ cleanMap : DS LA BOUCLE sur les clés de la map => value="+value+ " (removeZeros="+removeZeros+")");
						}
						if( removeZeros ){
							if( logger.isDebugEnabled() ){
								logger.debug("@ cleanMap : DS LA BOUCLE sur les clés de la map => c'est un nombre");
							}
							try {
								// The checks run in this order: double, float, integer, long. The
								// first test that matches decides. A value that matches none of
								// them is kept.
								if( StringUtil.isADouble(value.toString()) ){
									if( logger.isDebugEnabled() ){
										logger.debug("@ cleanMap : DS LA BOUCLE sur les clés de la map => c'est un double");
									}
									value = value.toString().replace(".", "");
									value = value.toString().replace("0", "");
									value = String.valueOf(value).trim();
									double valueAsDouble = Double.parseDouble( String.valueOf(value) );
									if( valueAsDouble != 0 ){
										toKeep = true;
									}
								} else {
									if( StringUtil.isAFloat(value.toString()) ){
										if( logger.isDebugEnabled() ){
											logger.debug("@ cleanMap : DS LA BOUCLE sur les clés de la map => c'est un float");
										}
										value = String.valueOf(value).replace(".", "");
										float valueAsFloat = Float.parseFloat( String.valueOf(value) );
										if( valueAsFloat != 0 ){
											toKeep = true;
										}
									} else {
										if( StringUtil.isAnInteger(value.toString()) ){
											if( logger.isDebugEnabled() ){
												logger.debug("@ cleanMap : DS LA BOUCLE sur les clés de la map => c'est un entier");
											}
											if( Integer.parseInt(String.valueOf(value)) != 0 ){
												toKeep = true;
											}
										} else {
											if( StringUtil.isALong(value.toString()) ){
												if( logger.isDebugEnabled() ){
													logger.debug("@ cleanMap : DS LA BOUCLE sur les clés de la map => c'est un long");
												}
												if( Long.parseLong(String.valueOf(value)) != 0 ){
													toKeep = true;
												}
											} else {
												toKeep = true;
											}
										}
									}
								}
							} catch(Exception e){
								toKeep = false;
							}
						} else {
							// valeur pas vide et pas supprimer de zéros : on garde !
							toKeep = true;
						}
					}
					if( toKeep ){
						// The original value from mapToClean is stored, not the rewritten text
						// used for the zero test.
						cleanedMap.put( keyAsObject, mapToClean.get( keyAsObject ) );
					}
				}
			}
		}
		return cleanedMap;
	}

	/**
	 * Converti une map de clé/valeurs de types Object et de clé/valeur de type String en un array de NameValuePairs.
	 * Ces Name/ValuePairs seront des strings, quels que soient les types en entrée des objets.
	 * @param mapToConvert La Map à convertir
	 * @return
	 */
	public static NameValuePair [] convertMapToArrayOfNameValuePairs( Map<?,?> mapToConvert ){
		// Taille de la map
		int parametersCount = mapToConvert.size();
		// Création du tableau de NameValuePairs
		NameValuePair [] paramPairs = new NameValuePair[parametersCount];
		// Les clés de la map, histoire de faire un foreach !
		Set<?> paramKs = mapToConvert.keySet();
		// Compteur servant d'index dans le tableau
		int i=0;
		// The array length is the map size, and the map must be non-null because size() is called
		// first. Slots are filled in key-set iteration order, and keys must be Strings. A null
		// value becomes "null" and String[] is joined with commas.
		if( paramKs != null ){
			for( Object paramKey : paramKs ){
				// Nom du paramètre = la clé dans la map.
				String paramName = (String) paramKey;
				// Valeur du paramètre = l'objet stocké dans l'élément.
				Object value = mapToConvert.get(paramKey);
				// Construction de la valeur du paramètre sous sa forme de String
				String paramValue;
				if( value != null ){
					if( value instanceof String ){
						paramValue = (String) value;
					}
					else if( value instanceof String [] ){
						paramValue = StringTool.implode((String[])value, ","); // TOUTEFOIS METTRE UN SEUL PARAMETRE A JONGLER DE FACON GENERALE !
					}
					else {
						paramValue = String.valueOf( value );
					}
				} else {
					paramValue="null";
				}
				// Construction du paramètre et d'ajout du paramètre dans le tableau.
				
				paramPairs[i] = new NameValuePair();
				paramPairs[i].setName(  paramName );
				paramPairs[i].setValue( paramValue );
				
				++i; // On incrémente l'index du tableau pour le prochain tour de boucle.
			}
		} else {
			logger.error("paramKs est null !");
		}
		return paramPairs;
	}
	

	/**
	 * Renvoie la liste des clés de la map dont le préfixe est celui en paramètre.
	 * @param map
	 * @param prefix
	 * @return
	 */
	public static List<String> getStringMapKeysStartingWith( Map<String,String> map, String prefix ){

		// Returns null for a null or empty map. Otherwise it returns a list, possibly empty, in
		// key-set order. The prefix and every key must be non-null, since startsWith is called on
		// each key.
		List<String> keysFound = null;

		if( map != null && ! map.isEmpty() ){
			keysFound = new ArrayList<String>();
			Set<String> mapKeys = map.keySet();

			for( String key : mapKeys ){
				if( key.startsWith(prefix) ){
					String value = map.get(key);
					if( logger.isDebugEnabled() ){
						logger.debug("@ getStringMapKeysStartingWith : clé de map trouvée commençant par "+prefix+" : "+key+" => valeur="+value );
					}
					keysFound.add(key);
				}
			}
			if( logger.isDebugEnabled() ){
				logger.debug("@ getStringMapKeysStartingWith : keysFound=" + keysFound);
			}
		} else {
			if( logger.isDebugEnabled() ){
				logger.debug("@ getStringMapKeysStartingWith : map null ou vide.");
			}
		}
		return keysFound;
	}

	/**
	 * Renvoie la liste des valeurs des clés de la map dont le nom commence par le préfixe passé en paramètre
	 * @param map
	 * @param prefix
	 * @return une liste de String
	 */
	public static List<String> getStringMapValuesByKeyPrefix( Map<String,String> map, String prefix ){

		// Returns null for a null or empty map. Otherwise it returns the values of matching keys
		// in key-set order, and null values are included. The prefix and keys must be non-null.
		List<String> values = null;

		if( map != null && ! map.isEmpty() ){
			values = new ArrayList<String>();
			Set<String> mapKeys = map.keySet();

			for( String key : mapKeys ){
				if( key.startsWith(prefix) ){
					String value = map.get(key);
					if( logger.isDebugEnabled() ){
						logger.debug("@ getStringMapValuesByKeyPrefix : clé de map trouvée (commençant par "+prefix+") : clé="+key+" => valeur="+value );
					}
					values.add(value);
				}
			}
			if( logger.isDebugEnabled() ){
				logger.debug("@ getStringMapValuesByKeyPrefix : values=" + values);
			}
		} else {
			if( logger.isDebugEnabled() ){
				logger.debug("@ getStringMapValuesByKeyPrefix : map null ou vide.");
			}
		}
		return values;
	}

	public static boolean isEmpty( Map<?,?> map ){
		return map == null || map.isEmpty();
	}
	
	public static boolean isPresent( Map<?,?> map ){
		return ! isEmpty(map);
	}
	
	/**
	 * Détermine si une map contient au moins une valeur NON VIDE !
	 * A ce stade, seul type géré : String.
	 * @param map
	 * @return
	 */
	public static boolean hasAtLeastOneValueInMap( Map<?, ?> map ){
		// Any non-null value that is not a String counts as present. A String counts only when
		// StringUtil.isEmpty returns false for it.
		if( ! isEmpty(map) ){
			Set<?> keySet = map.keySet();
			for( Object key : keySet ){
				Object value = map.get(key);
				if( value != null ){
					if( value instanceof String ){
						if( ! StringUtil.isEmpty( (String)value ) ){
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tri une map (HashMap/TreeMap) par les valeurs ascendantes.
	 *
	 * @param map : map à trier. 
	 * @see sortByValue(Map<K, V> map, int order)
	 * @return map triée (Map.Entry<K, V>).
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {		
        return sortByValue(map, 1);
	}
	
	/**
	 * Tri une map (HashMap/TreeMap) par les valeurs ascendantes ou descendantes.
     *
     * @param map : HashMap/TreeMap à trier.
     * @param order : (1) = ascendant. Sinon : -1 (descendant)
     * @return La map triée par les valeurs (Map.Entry<K, V>), ou null si order ne vaut ni 1 ni -1.
     */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map, final int order) {
		// Any order other than 1 or -1 gives null. The comparator multiplies compareTo by order,
		// so -1 reverses the sort. Collections.sort is stable, so equal values keep entry-set
		// order. Values must be non-null.
		if( order != 1 && order != -1 ){
			return null;
		}
		List<Entry<K, V>> list = new LinkedList<Entry<K, V>>(map.entrySet());

        Collections.sort( list, new Comparator<Entry<K, V>>() {
            public int compare(Entry<K, V> o1, Entry<K, V> o2) {
                return ( order ) * (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // LinkedHashMap keeps the sorted insertion order. A HashMap would lose it.
        Map<K, V> result = new LinkedHashMap<K, V>();
		for (Entry<K, V> entry : list ) {
		     result.put(entry.getKey(), entry.getValue());
		}
		 
		return result;
	}

	/**
	 * Tri une map (HashMap/TreeMap) par les clés ascendantes ou descendantes.
	 *
	 * @param map : map à trier. 
	 * @param order : (1) = ascendant. Sinon : -1 (descendant)
	 * @return map triée (Map<K, V>), ou null si order ne vaut ni 1 ni -1.
	 */
    public static <K extends Comparable<? super K>, V> Map<K, V> sortByKey(Map<K, V> map, int order) { 
    	if( order != 1 && order != -1 ){
    		return null;
    	}
    	if( order == 1 ){
    		// The result is a new TreeMap using the keys' natural ordering, so the keys must be
    		// mutually comparable and non-null.
    		return new TreeMap<K, V>(map);
    	}
    	// reverseOrder makes the keys descending. Putting entries into a TreeMap built this way
    	// keeps that ordering.
    	TreeMap<K, V> reversed = new TreeMap<K, V>(Collections.<K>reverseOrder());
    	reversed.putAll(map);
    	return reversed;
    } 
    
    /**
     * Supplies the key under which an item is stored by buildMapUniqueValue and buildMap.
     */
    public static interface Mapper<T,U>{
        
        public T getKey(U item);
        
    }
    
    /**
     * When two items produce the same key, the later one replaces the earlier, so only the last
     * item for each key remains.
     */
    public static <T,U> Map<T,U> buildMapUniqueValue(Collection<U> col, Mapper<T,U> mapper){
        Map<T,U> ret = new HashMap<T,U>();
        for(U o : col){
            T key = mapper.getKey(o);
            ret.put(key, o);
        }
        return ret;
    }
    
    /**
     * Items that share a key are gathered into one list, in the collection's iteration order.
     */
    public static <T,U> Map<T, List<U>> buildMap(Collection<U> col, Mapper<T,U> mapper){
        Map<T,List<U>> ret = new HashMap<T, List<U>>();
        for(U o : col){
            T key = mapper.getKey(o);
            List<U> l = ret.get(key);
            if(l == null){
                l = new ArrayList<U>();
                ret.put(key, l);
            }
            
            l.add(o);
        }
        
        return ret;
    }
    
    @SuppressWarnings("unchecked")
    public static <T,U> Map<T, U> buildMap(Collection<U> col, String methodToCall) throws MapUtilsException  {
        Iterator<U> iterator = col.iterator();
        Map<T, U> ret = new HashMap<T, U>();
        Class<U> c = null;
        Method method = null;
        boolean first = true;
        try {
            while(iterator.hasNext()){
                U next = iterator.next();

                // La méthode est résolue sur la classe du premier élément
                if(first){
                    first = false;
                    c = (Class<U>) next.getClass();
                    // getMethod finds only public methods, inherited ones included, and only those
                    // that take no parameters.
                    method = c.getMethod(methodToCall, (Class[])null);
                }
                // Elements must be non-null. Each element must also be an instance of the method's
                // declaring class, or invoke throws IllegalArgumentException, which is rethrown
                // wrapped.
                T key =  (T)method.invoke(next);
                // Duplicate keys keep the last element.
                ret.put(key, next);

            }
        } catch (SecurityException e) {
            throw new MapUtilsException(e);
        } catch (NoSuchMethodException e) {
            throw new MapUtilsException(e);
        } catch (IllegalArgumentException e) {
            throw new MapUtilsException(e);
        } catch (IllegalAccessException e) {
            throw new MapUtilsException(e);
        } catch (InvocationTargetException e) {
            throw new MapUtilsException(e);
        }
        return ret;
    }
}
