/*
 * Wraps one reflected Field and leaves reading and writing its value to subclasses. The name, type
 * and generic type are answered from the Field itself.
 */
package com.lannofen.common.tool.system.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Accès en lecture / écriture à un champ d'objet.
 */
public abstract class FieldAccess
{
	protected final Field field;

	public FieldAccess(Field field)
	{
		this.field = field;
	}

	public abstract Object get ( Object o );

	public abstract void set ( Object o, Object v );

	public String getName ()
	{
		return field.getName();
	}

	public Class<?> getType ()
	{
		return field.getType();
	}

	public Type getGenericType ()
	{
		return field.getGenericType();
	}
}
