/*
 * Mutable two-component float vector with subtraction, length, normalisation and the cosine of the
 * angle between two vectors.
 */
package com.garsavio.hash;

public class Vector2
{
	float x = 0.0f;
	float y = 0.0f;

	public Vector2(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}
	
	public static Vector2 subtract(Vector2 vectorA, Vector2 vectorB)
	{
        // vectorA is copied first, so neither argument is changed.
        return new Vector2(vectorA.x, vectorA.y).subtractInPlace(vectorB);
    }

    public float length()
    {
        return (float) Math.sqrt(this.x * this.x + this.y * this.y);
    }

    public Vector2 subtractInPlace(Vector2 vector2)
    {
        this.x -= vector2.x;
        this.y -= vector2.y;
        return this;
    }

    public float cosineSimilarity(Vector2 other)
    {
        float aLength = length();
        float bLength = other.length();

        // Computes the dot product divided by the product of the lengths. For example, (1,0) and
        // (0,2) give 0/2 = 0.
        return (this.x * other.x + this.y * other.y) / (aLength * bLength);
    }

    public void normalize()
    {
        float length = length();
        this.x /= length;

        this.y /= length;
    }
}
