/*
 * Builds a triangle mesh and its materials from three data files sharing a path prefix:
 * vertices.dat, normals.dat and texture.dat. The constructor derives the size of the offset and
 * scaled vertex bounds, then buildMesh loads the files again, applies offset, scale and UV scale,
 * and interleaves them into eight floats per vertex for a libGDX MeshPart. Materials come from the
 * caller if given, else one per supplied texture, else from prefix plus texture.png.
 */
package com.taltavik.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.ResourceLoader;

import java.io.IOException;

public class MeshModel {

	/**
	 * Bounds extent of the offset and scaled vertices in their stored units, before buildMesh
	 * converts them with (2v + 1) / 255.
	 */
	public float[] size;

	String filePrefix;

	public MeshPart meshPart;

	public MaterialHolder[] materials;

	public MeshModel(String filePrefix, Bitmap[] textures, MaterialHolder[] materials, float[] offset, float[] scale, float[] uvScale) {
		this.filePrefix = filePrefix;

		if (offset == null) {
			offset = MatrixUtils.vector3(0, 0, 0);
		}

		if (scale == null) {
			scale = MatrixUtils.vector3(1, 1, 1);
		}

		if (uvScale == null) {
			uvScale = MatrixUtils.vector3(1, 1, 1);
		}

		// The vertex file is read here and again in buildMesh; offset is applied before scale in
		// both.
		size = MatrixUtils.boundsSize(MatrixUtils.scaleVertices(MatrixUtils.offsetVertices(loadVertices(filePrefix), offset), scale));
		buildMesh(filePrefix, offset, scale, uvScale);

		if (materials != null) {
			this.materials = materials;
		} else if (textures != null) {
			this.materials = new MaterialHolder[textures.length];
			for (int i = 0; i < textures.length; i++) {
				this.materials[i] = createMaterial(textures[i]);
			}
		}
		else {
			this.materials = new MaterialHolder[1];
			this.materials[0] = createMaterial(new Bitmap(filePrefix + "texture.png"));
		}
	}

	private MaterialHolder createMaterial(Bitmap texture){
		MaterialHolder materialHolder = new MaterialHolder();
		// Repeat wrap lets coordinates scaled past 1 by uvScale tile the texture.
		texture.texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

		TextureRegion region = new TextureRegion(texture.texture, texture.getWidth(), texture.getHeight());
		materialHolder.material = new Material(TextureAttribute.createDiffuse(region));

		// With useRandomRoad set, any texture whose path contains car, suv, truck or player also
		// gets a gray diffuse colour.
		if (DrivingGame.useRandomRoad && isVehicleTexture(texture.path)) {
			materialHolder.material.set(ColorAttribute.createDiffuse(Color.GRAY));
		}

		return materialHolder;
	}

	private boolean isVehicleTexture(String texturePath) {
		return texturePath != null && (texturePath.contains("car") || texturePath.contains("suv") || texturePath.contains("truck") || texturePath.contains("player"));
	}


	void buildMesh(String filePrefix, float[] offset, float[] scale, float[] uvScale) {
		short[] vertices = loadVertices(filePrefix);
		vertices = MatrixUtils.offsetVertices(vertices, offset);
		vertices = MatrixUtils.scaleVertices(vertices, scale);
		byte[] normals = loadNormals(filePrefix);
		short[] uvs = loadUvs(filePrefix);
		uvs = MatrixUtils.scaleUVs(uvs, uvScale);

		// Drawing is non-indexed in effect: vertex i gets index i, with three stored values per
		// vertex.
		short[] indices = new short[vertices.length / 3];

		for (int i=0; i<indices.length;i++) {
			indices[i] = (short) i;
		}

		float[] vertData = new float[vertices.length + normals.length + uvs.length];

		int vi = 0, ni = 0, ui = 0;
		// interleave position, normal and texture coordinates per vertex
		for (int i = 0; i < vertData.length;) {
			// A stored 0 becomes 1/255 and 127 becomes 1.0; each vertex takes eight floats, so
			// normals must supply three values and UVs two per vertex.
			vertData[i++] = ((int) vertices[vi++] * 2 + 1) / 255f;
			vertData[i++] = ((int) vertices[vi++] * 2 + 1) / 255f;
			vertData[i++] = ((int) vertices[vi++] * 2 + 1) / 255f;
			vertData[i++] = normals[ni++] / 255f;
			vertData[i++] = normals[ni++] / 255f;
			vertData[i++] = normals[ni++] / 255f;
			vertData[i++] = uvs[ui++] / 255f;
			vertData[i++] = uvs[ui++] / 255f;
		}

		Mesh mesh = new Mesh(false, vertices.length / 3, vertices.length / 3, VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0));
		mesh.setVertices(vertData);
		mesh.setIndices(indices);
		meshPart = new MeshPart(null, mesh, 0, vertices.length / 3, GL20.GL_TRIANGLES);
	}

	short[] loadVertices(String filePrefix) {
		short[] vertices = null;
		try {
			vertices = ResourceLoader.loadShorts(filePrefix + "vertices.dat");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vertices;
	}

	byte[] loadNormals(String filePrefix) {
		byte[] normals = null;
		try {
			normals = ResourceLoader.loadBytes(filePrefix + "normals.dat");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return normals;
	}

	short[] loadTextureCoords(String filePrefix) {
		short[] texture = null;
		try {
			texture = ResourceLoader.loadShorts(filePrefix + "texture.dat");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return texture;
	}

	short[] loadUvs(String filePrefix){

		short[] uvs = loadTextureCoords(filePrefix);

		// flip the v coordinate
		for (int i = 1; i < uvs.length; i += 2) {
			uvs[i] = (short) (255 - uvs[i]);
		}

		return uvs;
	}

}
