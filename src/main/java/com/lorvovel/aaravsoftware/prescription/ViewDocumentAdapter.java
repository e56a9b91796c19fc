package com.lorvovel.aaravsoftware.prescription;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ViewDocumentAdapter extends BaseAdapter {

    /**
     * Parallel lists indexed by the same row position. The adapter keeps the caller's list
     * objects, so docPaths and docDates must be at least as long as docNames.
     */
    ArrayList<String> docNames, docPaths,docDates;
    /**
     * Static, so each new adapter replaces the inflater shared by all instances. It is taken from
     * the activity passed to the constructor.
     */
    private static LayoutInflater inflater = null;

    private String selectedDocName = "";
    private String selectedDocPath = "";

    Context context;

    /**
     * The activity serves as the context, which lets the click handler start a viewer activity
     * without extra intent flags.
     */
    public ViewDocumentAdapter(ViewDocument mainActivity, ArrayList<String> docNameList, ArrayList<String> docPathList, ArrayList<String> docDateList) {

        docNames = docNameList;
        docPaths = docPathList;
        docDates = docDateList;
        context = mainActivity;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {


        return docNames.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, boxed as an Integer, not the document; callers that need
        // the name index docNames with it.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public View getView(final int i, View v, ViewGroup arg2) {

        // A fresh row is inflated on every call and the recycled view passed in as v is not used,
        // so scrolling builds new views each time.
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.document_list, null);

        holder.nameView = (TextView) rowView.findViewById(R.id.documentname);
        holder.dateView = (TextView) rowView.findViewById(R.id.docdate);
        holder.nameView.setText(docNames.get(i));
        holder.dateView.setText(docDates.get(i));


        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDocName = docNames.get(i);
                System.out.println("\n Selected Document Name" + selectedDocName);
                selectedDocPath = docPaths.get(i);
                System.out.println("\n Selected Document Path" + selectedDocPath);
                // Failures such as having no app able to handle the intent are caught below and
                // only printed.
                try {
                    // The extension is everything after the last dot: "scan.v2.PDF" gives "PDF",
                    // which matches pdf regardless of letter case. A name with no dot gives -1
                    // here, so substring(0) returns the whole name.
                    int indexOfDot = selectedDocName.lastIndexOf(".");
                    String extension = selectedDocName.substring(indexOfDot + 1);

                    if (extension.equalsIgnoreCase("png")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        String path = selectedDocPath;
                        File file = new File(path);
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                        context.startActivity(intent);
                    } else if (extension.equalsIgnoreCase("jpeg")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        String path = selectedDocPath;
                        File file = new File(path);
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                        context.startActivity(intent);
                    } else if (extension.equalsIgnoreCase("gif")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        String path = selectedDocPath;
                        File file = new File(path);
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                        context.startActivity(intent);
                    } else if (extension.equalsIgnoreCase("bmp")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        String path = selectedDocPath;
                        File file = new File(path);
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                        context.startActivity(intent);
                    } else if (extension.equalsIgnoreCase("tiff")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        String path = selectedDocPath;
                        File file = new File(path);
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                        context.startActivity(intent);
                    } else if (extension.equalsIgnoreCase("psd")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        String path = selectedDocPath;
                        File file = new File(path);
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                        context.startActivity(intent);
                    } else if (extension.equalsIgnoreCase("jpg")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        String path = selectedDocPath;
                        File file = new File(path);
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                        context.startActivity(intent);
                    } else if (extension.equalsIgnoreCase("pdf")) {
                        // This is the only non-image type; extensions not listed in any branch
                        // fall through without opening anything.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String path = selectedDocPath;
                        File file = new File(path);
                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rowView;
    }

    public class Holder {
        ImageView img;
        TextView nameView,dateView;
    }
}
