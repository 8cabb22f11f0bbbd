package com.britetro.modules.listes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.activation.DataSource;

/**
 * Source de données en mémoire pour le corps html des mails (cf. Envoi). Le texte est encodé en
 * UTF-8, et ce jeu de caractères est ajouté au type s'il n'en nomme aucun.
 */
public class ByteArrayDataSource implements DataSource {

	private byte[] data;
	private String type;

	public ByteArrayDataSource(String data, String type) {
		this.data = data.getBytes(StandardCharsets.UTF_8);
		this.type = type.toLowerCase().contains("charset") ? type : type + "; charset=UTF-8";
	}

	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("ByteArrayDataSource : lecture seule");
	}

	public String getContentType() {
		return type;
	}

	public String getName() {
		return "ByteArrayDataSource";
	}
}
