/*
 * Keeps one of several kinds of data behind a single type tag: interleaved complex samples in a
 * double array, a byte grid, growable stacks of JSON container nodes or iterators, the state
 * parsed from a ConstraintLayout State XML element, or a pair of MotionScene constraint ids. The
 * constructor sets type and decides what data, size and offset mean. The accessors cast data to
 * the array they expect, so calling a method meant for another kind throws ClassCastException.
 * Sample methods work in place on the array, so a view made with the range constructor writes
 * through to its source buffer.
 */
package app.complex;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;

import androidx.constraintlayout.motion.widget.MotionScene;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.R;

import com.fasterxml.jackson.databind.node.ContainerNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class ComplexBuffer
{
	public final int type;  // 0 = interleaved complex samples, 3 = byte grid, 4 = layout state, 5 = pair of name indices; other values come from the caller
	/**
	 * Holds a double[] for samples, a byte[][] for the grid, a ContainerNode[] or Iterator[] for
	 * the stacks, or an ArrayList for type 4.
	 */
	public Object data;
	/**
	 * Means the array index of sample 0 for samples, the row count for the grid, the capacity for
	 * stacks, the constraints resource id for type 4 (-1 if absent), or the end id for type 5.
	 */
	public int offset;
	/**
	 * Means the sample count, the grid width, the stack depth, the state id for type 4, or the
	 * start id for type 5.
	 */
	public int size;
	public ConstraintSet constraintSet;  // type 4: the state's constraints, when they name a layout

	/**
	 * Leaves data null and size and offset zero, which is the starting state the push methods rely
	 * on.
	 */
	public ComplexBuffer(byte marker, int pType) { type = pType; }

	public ComplexBuffer(int samples)
	{
		type = 0;
		data = new double[2*samples];
		size = samples;
		offset = 0;
	}

	// view onto the samples [start, end) of another buffer, sharing its array
	public ComplexBuffer(int start, int end, ComplexBuffer pSource)
	{
		type = 0;
		size = end - start;
		data = (double[]) pSource.data;
		// Offset is an array index, so it is doubled: start 3 makes sample 0 of the view read
		// array slots 6 and 7.
		offset = start << 1;
	}

	/**
	 * Each sample takes two slots, real first. With offset 6, index 1 reads slot 8.
	 */
	public double getReal(final int index) { return ((double[]) data)[(index << 1) + offset]; }

	public double getImag(final int index) { return ((double[]) data)[(index << 1) + offset + 1]; }

	public int realIndex(final int index) { return (index << 1) + offset; }

	public int imagIndex(final int index) { return (index << 1) + offset + 1; }

	// grid of height rows with width bytes each
	public ComplexBuffer(int width, int height)
	{
		type = 3;
		data = new byte[height][width];
		// Width goes in size and height in offset, while cells are addressed as data[y][x].
		size = width;
		offset = height;
	}

	public byte getByte(final int x, final int y) { return ((byte[][]) data)[y][x]; }

	public void setReal(final int index, final double value) { ((double[]) data)[(index << 1) + offset] = value; }

	public void setImag(final int index, final double value) { ((double[]) data)[(index << 1) + offset + 1] = value; }

	public void setComplex(final int index, final double realValue, final double imagValue)
	{
		final int real = realIndex(index);
		((double[]) data)[real] = realValue;
		((double[]) data)[real + 1] = imagValue;
	}

	public void setByte(final int x, final int y, final int value)
	{
		((byte[][]) data)[y][x] = (byte) value;
	}

	public void setBit(final boolean value, final int x, final int y)
	{
		((byte[][]) data)[y][x] = (byte) (value ? 1 : 0);
	}

	public void square()
	{
		// The loop covers size samples from offset, one real and imaginary pair per step. For
		// example, 1+2i becomes -3+4i.
		int end = size << 1;
		end += offset;
		for (int index = offset; index < end; index += 2)
		{
			final double p1 = ((double[]) data)[index];
			final double p2 = ((double[]) data)[index + 1];
			((double[]) data)[index] = p1 * p1 - p2 * p2;
			((double[]) data)[index + 1] = 2.0 * p1 * p2;
		}
	}

	public void multiply(ComplexBuffer pFFT)
	{
		int end = size << 1;
		end += offset;
		// The other buffer is walked from its own offset and must have at least size samples past
		// it.
		for (int index = offset, otherIndex = pFFT.offset; index < end; index += 2, otherIndex += 2)
		{
			final double aReal = ((double[]) data)[index];
			final double aImag = ((double[]) data)[index + 1];
			final double bReal = ((double[]) pFFT.data)[otherIndex];
			final double bImag = ((double[]) pFFT.data)[otherIndex + 1];
			((double[]) data)[index] = aReal * bReal - aImag * bImag;
			((double[]) data)[index + 1] = aReal * bImag + aImag * bReal;
		}
	}

	public void multiplyConjugate(ComplexBuffer pFFT)
	{
		int end = size << 1;
		end += offset;
		// This computes a times the conjugate of b. With a = i and b = i, the result is 1.
		for (int index = offset, otherIndex = pFFT.offset; index < end; index += 2, otherIndex += 2)
		{
			final double aReal = ((double[]) data)[index];
			final double aImag = ((double[]) data)[index + 1];
			final double bReal = ((double[]) pFFT.data)[otherIndex];
			final double bImag = ((double[]) pFFT.data)[otherIndex + 1];
			((double[]) data)[index] = aReal * bReal + aImag * bImag;
			((double[]) data)[index + 1] = -aReal * bImag + aImag * bReal;
		}
	}

	public void multiplyReal(ComplexBuffer pFFT)
	{
		int end = size << 1;
		end += offset;
		for (int index = offset, otherIndex = pFFT.offset; index < end; index += 2, otherIndex += 2)
		{
			// Only the real part of this buffer is read, so its old imaginary part is dropped and
			// the result is aReal times b.
			final double aReal = ((double[]) data)[index];
			final double bReal = ((double[]) pFFT.data)[otherIndex];
			final double bImag = ((double[]) pFFT.data)[otherIndex + 1];
			((double[]) data)[index] = aReal * bReal;
			((double[]) data)[index + 1] = aReal * bImag;
		}
	}

	/**
	 * Result is −i · a · conj(b). With a = 1 and b = i, this gives −1.
	 */
	public void multiplyNegatedAt(int index, Complex pComplex) {
		final int real = realIndex(index);
		final int imag = imagIndex(index);
		// Both parts are read before either is written, because each new part needs both old ones.
		final double aReal = ((double[]) data)[real];
		final double aImag = ((double[]) data)[imag];
		final double bReal = pComplex.real;
		final double bImag = pComplex.imag;
		((double[]) data)[real] = -aReal * bImag + aImag * bReal;
		((double[]) data)[imag] = -aReal * bReal + -aImag * bImag;
	}

	/**
	 * This is a plain product a·b. With a = 1+i and b = i, the result is -1+i.
	 */
	public void multiplyAt(int index, Complex pComplex) {
		final int real = realIndex(index);
		final int imag = imagIndex(index);
		final double aReal = ((double[]) data)[real];
		final double aImag = ((double[]) data)[imag];
		final double bReal = pComplex.real;
		final double bImag = pComplex.imag;
		((double[]) data)[real] = aReal * bReal + -aImag * bImag;
		((double[]) data)[imag] = aReal * bImag + aImag * bReal;
	}

	/**
	 * The result is i·a·b, with no conjugate taken. With a = 1 and b = i, the real part is -1 and
	 * the imaginary part is 0.
	 */
	public void multiplyByConjugateAt(int index, Complex pComplex) {
		final int real = realIndex(index);
		final int imag = imagIndex(index);
		final double aReal = ((double[]) data)[real];
		final double aImag = ((double[]) data)[imag];
		final double bReal = pComplex.real;
		final double bImag = pComplex.imag;
		((double[]) data)[real] = -aReal * bImag + -aImag * bReal;
		((double[]) data)[imag] = aReal * bReal + -aImag * bImag;
	}

	/**
	 * The result is a·conj(b). With a = i and b = i, the result is 1.
	 */
	public void conjugateMultiplyAt(int index, Complex pComplex) {
		final int real = realIndex(index);
		final int imag = imagIndex(index);
		final double aReal = ((double[]) data)[real];
		final double aImag = ((double[]) data)[imag];
		final double bReal = pComplex.real;
		final double bImag = pComplex.imag;
		((double[]) data)[real] = aReal * bReal + aImag * bImag;
		((double[]) data)[imag] = -aReal * bImag + aImag * bReal;
	}

	/*
		Growable stacks kept in data: size counts the entries, offset is the capacity
	 */

	public void pushNode(ContainerNode node)
	{
		// A push stores into a free slot when depth is below capacity, and otherwise allocates or
		// grows the array first.
		if (size < offset)
		{
			((ContainerNode[]) data)[size++] = node;
		}
		else
		{
			if (((ContainerNode[]) data) == null)
			{
				// The first push on a null array allocates 10 slots.
				offset = 10;
				data = new ContainerNode[offset];
			}
			else
			{
				// Growth adds half the capacity, but at least 20 and at most 4000: 10 grows to 30,
				// then 50, then 75.
				offset += Math.min(4000, Math.max(20, offset >> 1));
				data = Arrays.copyOf(((ContainerNode[]) data), offset);
			}
			((ContainerNode[]) data)[size++] = node;
		}
	}

	public void pushIterator(Iterator iterator)
	{
		// This mirrors pushNode, but data must be an Iterator[] or null.
		if (size < offset)
		{
			((Iterator[]) data)[size++] = iterator;
		}
		else
		{
			if (((Iterator[]) data) == null)
			{
				offset = 10;
				data = new Iterator[offset];
			}
			else
			{
				offset += Math.min(4000, Math.max(20, offset >> 1));
				data = Arrays.copyOf(((Iterator[]) data), offset);
			}
			((Iterator[]) data)[size++] = iterator;
		}
	}

	public ComplexBuffer(Context context, XmlResourceParser parser)
	{
		type = 4;
		data = new ArrayList<>();
		// -1 marks that no constraints attribute was read. Size starts at 0, which is the default
		// when the id attribute is absent.
		offset = -1;
		TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.State);
		int N = a.getIndexCount();
		// The loop visits only the attributes present on the element, in whatever order the
		// TypedArray reports them.
		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.State_android_id) {
				size = a.getResourceId(attr, size);
			} else if (attr == R.styleable.State_constraints) {
				offset = a.getResourceId(attr, offset);
				// This local string shadows the int type field.
				String type = context.getResources().getResourceTypeName(offset);
				context.getResources().getResourceName(offset);
				// A ConstraintSet is built only when the constraints reference is a layout. The
				// layout is inflated with no parent, and its root must be a ConstraintLayout or
				// the cast throws.
				if ("layout".equals(type)) {
					ConstraintSet c = new ConstraintSet();
					ConstraintLayout cl = (ConstraintLayout) LayoutInflater.from(context).inflate(offset, null);
					c.clone(cl);
					constraintSet = c;
				}
			}
		}
		// TypedArray must be recycled after use, and after this it cannot be read again.
		a.recycle();
	}

	public ComplexBuffer(MotionScene layout, String start, String end)
	{
		type = 5;
		// Size and offset hold the constraint set ids that the scene gives for start and end.
		size = layout.lookUpConstraintId(start);
		offset = layout.lookUpConstraintId(end);
	}

	@Override
	public String toString() {
		switch (type) {
			case 3: {
				// Each cell renders as two characters: " 0", " 1", or two spaces for any other
				// byte, and each row ends with a newline.
				StringBuilder builder = new StringBuilder(size*2*offset+2);
				final int s = size;
				for (int rows = 0; rows < offset; rows++) {
					byte[] row = ((byte[][]) data)[rows];
					for (int cols = 0; cols < s; cols++) {
						switch (row[cols]) {
							case 0:
								builder.append(" 0");
								break;
							case 1:
								builder.append(" 1");
								break;
							default:
								builder.append("  ");
								break;
						}
					}
					builder.append('\n');
				}
				return builder.toString();
			}
		}
		// Every type except the grid uses Object.toString.
		return super.toString();
	}
}
